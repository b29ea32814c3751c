// Stand-in for Huawei's push service (not served here): only the members this app calls.
package com.huawei.hms.common;

public class ApiException extends Exception {
    /**
     * Huawei's version is built from a Status carrying a code; this stub takes only a message.
     */
    public ApiException(String message) {
        super(message);
    }
}
