/*
 * Records how a native method settled its promise so tests can check it. settled turns true on any
 * call, and no field is ever cleared, so a reused instance keeps the values of earlier calls.
 */
package com.talnodex.hqpaas.rn;

import com.facebook.react.bridge.Promise;

/**
 * What JS would get back from a promise: the value, or the code and message of a rejection.
 */
public class TestPromise implements Promise {
    public boolean settled;
    public Object value;
    public String code;
    public String message;

    @Override
    public void resolve(Object value) {
        settled = true;
        this.value = value;
    }

    @Override
    public void reject(String code, String message) {
        settled = true;
        this.code = code;
        this.message = message;
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, throwable.getMessage());
    }

    @Override
    public void reject(Throwable throwable) {
        // The code is fixed, and the message is the throwable's toString, its class name plus
        // message.
        reject("EUNSPECIFIED", throwable.toString());
    }
}
