package com.tencent.qqhouse.network.business;

import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.base.HttpResponseListener;

/**
 * Delivers a successful result along with its originating request. The result is held as a plain
 * Object and passed on unchanged.
 */
final class HttpResponseHelper$1 implements Runnable {
    final Object result;
    final HttpResponseListener httpResponse;
    final HttpRequest httpRequest;

    HttpResponseHelper$1(HttpResponseListener httpResponse, HttpRequest httpRequest, Object result) {
        this.httpResponse = httpResponse;
        this.httpRequest = httpRequest;
        this.result = result;
    }

    @Override
    public void run() {
        this.httpResponse.onHttpRecvOK(this.httpRequest, this.result);
    }
}
