// Stand-in for React Native's bridge (it needs native code and cannot run on a JVM): only the members this app calls.
// It builds the React context and the packages' modules and view managers once, follows the
// activity's life and hands its results and new intents on to the context.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final List<ViewManager> mViewManagers = new ArrayList<>();
    private volatile ReactApplicationContext mCurrentReactContext;

    public ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /** Builds the context and its modules, at once here, where React Native uses a thread. */
    public synchronized void createReactContextInBackground() {
        if (mCurrentReactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.addNativeModule(module);
                System.out.println("[RN stand-in] native module " + module.getName());
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(context)) {
                mViewManagers.add(viewManager);
                System.out.println("[RN stand-in] view manager " + viewManager.getName());
            }
        }
        mCurrentReactContext = context;
    }

    /**
     * The argument is ignored, and the list is only filled when the context is built, so it is
     * empty before then; React Native's manager builds the view managers from the packages on
     * first call.
     */
    public List<ViewManager> getOrCreateViewManagers(ReactApplicationContext reactContext) {
        return mViewManagers;
    }

    /**
     * These hand-offs throw NullPointerException if no context has been created yet; React
     * Native's manager checks for a missing context instead.
     */
    public void onHostResume(Activity activity) {
        mCurrentReactContext.onHostResume(activity);
    }

    public void onHostDestroy(Activity activity) {
        mCurrentReactContext.onHostDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mCurrentReactContext.onNewIntent(activity, intent);
    }
}
