/*
 * Turns the alarm broadcasts that WorkerScheduler sets up into JS device events. The event name is
 * read from the intent's name extra, and the event is sent with a null payload. When React has no
 * current context, nothing is emitted and nothing is kept for later.
 */
package worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Fired by WorkerScheduler's alarms: tells JS that the worker's time has come, as a device event
 * named by the worker.
 */
public class WorkerReceiver extends BroadcastReceiver {

    static final String EXTRA_NAME = "name";

    @Override
    public void onReceive(Context context, Intent intent) {
        ReactContext reactContext = ((ReactApplication) context.getApplicationContext())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(intent.getStringExtra(EXTRA_NAME), null);
        }
    }
}
