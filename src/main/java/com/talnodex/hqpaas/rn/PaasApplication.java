/*
 * Process entry point. It builds the React Native host, whose package list is one
 * PaasReactPackage, and starts WorkerScheduler once per process in onCreate, after the base
 * Application has set itself up.
 */
package com.talnodex.hqpaas.rn;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

import worker.WorkerScheduler;

/**
 * The app's Application: its React Native host lists the app's one package.
 */
public class PaasApplication extends Application implements ReactApplication {

    /**
     * Created along with the Application, so every caller of getReactNativeHost gets this same
     * host.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // singletonList is fixed-size; another package means replacing this call with a longer
            // list.
            return Collections.<ReactPackage>singletonList(new PaasReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WorkerScheduler.init(this);
    }
}
