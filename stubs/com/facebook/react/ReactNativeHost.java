// Stand-in for React Native's bridge (it needs native code and cannot run on a JVM): only the members this app calls.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/** Holds the app's instance manager, made from the packages the app lists. */
public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
        }
        return mReactInstanceManager;
    }

    protected abstract List<ReactPackage> getPackages();
}
