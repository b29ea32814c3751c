/*
 * Fetches the HMS push token on a new background thread and emits it to JS as a device event. The
 * one shared instance holds no state. A token that arrives before the React context exists is
 * dropped, since nothing stores or retries it.
 */
package helpers;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.huawei.hms.aaid.HmsInstanceId;

import cn.talnodex.cloud.R;

/**
 * Gets the Huawei push token and hands it to JS as the device event HMS_TOKEN.
 */
public class HmsTokenHelper {

    public static final String EVENT_NAME = "HMS_TOKEN";

    private static final HmsTokenHelper INSTANCE = new HmsTokenHelper();

    public static HmsTokenHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for the token off the main thread; a token that comes back is emitted to JS.
     */
    public void requestToken(final Activity activity) {
        // With no activity there is no app id to read and no host to reach, so no thread starts.
        if (activity == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = activity.getString(R.string.HMS_APP_ID);
                    // getToken blocks on a service round trip, which is why this runs on its own
                    // thread and never on the main one.
                    String token = HmsInstanceId.getInstance(activity).getToken(appId, "HCM");
                    // The context comes from the host the Application owns, so the activity's
                    // Application must implement ReactApplication or the cast throws.
                    ReactContext reactContext = ((ReactApplication) activity.getApplication())
                            .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
                    // An empty token or a missing context sends nothing. JS listens for EVENT_NAME
                    // and never receives a failure event.
                    if (!TextUtils.isEmpty(token) && reactContext != null) {
                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(EVENT_NAME, token);
                    }
                } catch (Exception e) {
                    // Any failure, including a failed cast or a missing string resource, ends the
                    // thread after printing the trace.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
