// Stand-in for React Native's bridge (it needs native code and cannot run on a JVM): only the members this app calls.
package com.facebook.react.bridge;

public interface NativeModule {
    /** The name JS knows the module by. */
    String getName();
}
