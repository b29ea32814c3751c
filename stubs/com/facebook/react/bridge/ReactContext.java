// Stand-in for React Native's bridge (it needs native code and cannot run on a JVM): only the members this app calls.
// It keeps the current activity, the modules and the activity event listeners, and hands
// activity results and new intents to those listeners. Events emitted to JS are logged and kept.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final Map<String, NativeModule> mNativeModules = new ConcurrentHashMap<>();
    private final List<Map.Entry<String, Object>> mEmittedEvents = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);

    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEmitter = new DeviceEventManagerModule.RCTDeviceEventEmitter() {
        @Override
        public void emit(String eventName, Object data) {
            System.out.println("[RN stand-in] event " + eventName + ": " + data);
            mEmittedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
        }
    };

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity.get();
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.remove(listener);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // Only the device event emitter is served here, and any other interface throws; React
        // Native returns a proxy for each registered JS module.
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName());
        }
        return jsInterface.cast(mEmitter);
    }

    /** The events emitted to JS so far, name and data, oldest first. */
    public List<Map.Entry<String, Object>> getEmittedEvents() {
        return mEmittedEvents;
    }

    public void addNativeModule(NativeModule module) {
        mNativeModules.put(module.getName(), module);
    }

    public NativeModule getNativeModule(String moduleName) {
        return mNativeModules.get(moduleName);
    }

    public void onHostResume(Activity activity) {
        // There is no UI-thread check here, unlike React Native's ReactContext, which asserts that
        // its lifecycle calls run on the UI thread.
        mCurrentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy(Activity activity) {
        if (getCurrentActivity() == activity) {
            mCurrentActivity = new WeakReference<>(null);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mCurrentActivity = new WeakReference<>(activity);
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onNewIntent(intent);
        }
    }
}
