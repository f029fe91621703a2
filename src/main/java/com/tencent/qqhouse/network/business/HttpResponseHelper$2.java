package com.tencent.qqhouse.network.business;

import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.base.HttpResponseListener;

/**
 * Delivers a failure with its HttpCode and message. The request is passed back so the listener can
 * tell which call failed.
 */
final class HttpResponseHelper$2 implements Runnable {
    final HttpCode retCode;
    final String msg;
    final HttpResponseListener httpResponse;
    final HttpRequest httpRequest;

    HttpResponseHelper$2(HttpResponseListener httpResponse, HttpRequest httpRequest, HttpCode retCode, String msg) {
        this.httpResponse = httpResponse;
        this.httpRequest = httpRequest;
        this.retCode = retCode;
        this.msg = msg;
    }

    @Override
    public void run() {
        this.httpResponse.onHttpRecvError(this.httpRequest, this.retCode, this.msg);
    }
}
