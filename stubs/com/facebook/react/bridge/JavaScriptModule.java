// Stand-in for React Native's bridge (it needs native code and cannot run on a JVM): only the members this app calls.
package com.facebook.react.bridge;

/** A JS-side module that native code calls through ReactContext.getJSModule. */
public interface JavaScriptModule {
}
