package com.tencent.odk.client.utils;

/**
 * 上报结果回调；statusCode 为 HTTP 状态码，连接失败时为 -1 且 error 不为空
 */
public interface UploadCallback {
    void onUploadResult(int statusCode, String response, Throwable error);
}
