// Stand-in for React Native's bridge (it needs native code and cannot run on a JVM): only the members this app calls.
// It makes views and sets their props by the @ReactProp setters, as the UI manager does for JS.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public void updateProperties(T view, ReadableMap props) {
        ReadableMapKeySetIterator keys = props.keySetIterator();
        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            for (Method method : getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop != null && prop.name().equals(key)) {
                    try {
                        // The raw map value is passed unconverted, and a null value gets no
                        // ReactProp default. React Native converts each value to the setter's
                        // parameter type and applies the annotation's defaults.
                        method.invoke(this, view, props.toHashMap().get(key));
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException("Error setting prop " + key, e);
                    }
                }
            }
        }
    }
}
