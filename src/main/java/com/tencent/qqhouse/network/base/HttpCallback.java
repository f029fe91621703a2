package com.tencent.qqhouse.network.base;

/**
 * Every method receives its HttpRequest, so a single callback can serve several requests and tell
 * them apart.
 */
public interface HttpCallback {
    /**
     * 请求成功
     * @param response 响应对象
     */
    void onHttpRecvOK(HttpRequest httpRequest, Object response);

    /**
     * 请求出错
     * @param message 错误信息
     */
    void onHttpRecvError(HttpRequest httpRequest, HttpCode errorCode, String message);


    /**
     * 操作已取消
     * @param httpRequest HttpRequest
     */
    void onHttpRecvCancelled(HttpRequest httpRequest);
}
