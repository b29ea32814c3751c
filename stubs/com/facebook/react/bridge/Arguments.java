// Stand-in for React Native's bridge (it needs native code and cannot run on a JVM): only the members this app calls.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        // This returns a plain Java map, not React Native's native-backed WritableNativeMap.
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
