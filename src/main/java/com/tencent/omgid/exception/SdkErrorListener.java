package com.tencent.omgid.exception;

/**
 * 接入方接收 SDK 错误的监听
 */
public interface SdkErrorListener {
    void onError(IllegalParamException exception);
}
