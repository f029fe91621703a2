/*
 * Exception for SDK errors that carries an int error code. It keeps a separately settable source
 * throwable, which SendErrorRunnable logs.
 */
package com.tencent.omgid.exception;

/**
 * SDK 的错误：错误码（800 起）和说明，可带上原始异常
 */
public class IllegalParamException extends Exception {
    private final int errorCode;
    /**
     * It is not passed to super, so getCause() stays null; read it with getSourceThrowable.
     */
    private Throwable sourceThrowable;

    public IllegalParamException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Throwable getSourceThrowable() {
        return sourceThrowable;
    }

    public void setSourceThrowable(Throwable sourceThrowable) {
        this.sourceThrowable = sourceThrowable;
    }
}
