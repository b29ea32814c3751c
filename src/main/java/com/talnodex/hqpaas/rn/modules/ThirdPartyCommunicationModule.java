/*
 * Native module that JS uses to read one string extra from the intent of the activity now on
 * screen. Each getRouterCenter call reads the extra afresh, so JS must ask again to see a newer
 * intent.
 */
package com.talnodex.hqpaas.rn.modules;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Hands JS what a third party (WeChat) opened the app with: the extra under ROUTER_CENTER.
 */
public class ThirdPartyCommunicationModule extends ReactContextBaseJavaModule {

    /**
     * Intent extra key; whatever starts the activity must put its payload under this same name.
     */
    public static final String ROUTER_CENTER = "ROUTER_CENTER";

    public ThirdPartyCommunicationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // The name under which JS finds this module in NativeModules.
        return "ThirdPartyCommunicationModule";
    }

    /**
     * Resolves the payload the current activity was opened with, or null when there is none.
     */
    @ReactMethod
    public void getRouterCenter(Promise promise) {
        // Null before an activity is attached or after it is gone. JS then gets null, just as it
        // does when the extra is missing.
        Activity activity = getCurrentActivity();
        promise.resolve(activity == null ? null : activity.getIntent().getStringExtra(ROUTER_CENTER));
    }
}
