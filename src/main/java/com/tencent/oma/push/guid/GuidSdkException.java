/*
 * Checked exception GuidClient throws, with a message and an optional wrapped cause.
 */
package com.tencent.oma.push.guid;

public class GuidSdkException extends Exception {
    public GuidSdkException(String message) {
        super(message);
    }

    public GuidSdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
