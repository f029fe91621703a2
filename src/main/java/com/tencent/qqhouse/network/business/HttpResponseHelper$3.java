package com.tencent.qqhouse.network.business;

import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.base.HttpResponseListener;

/**
 * Reports a cancellation only. No code or message is delivered, just the cancelled request.
 */
final class HttpResponseHelper$3 implements Runnable {
    final HttpRequest httpRequest;
    final HttpResponseListener response;

    HttpResponseHelper$3(HttpResponseListener response, HttpRequest httpRequest) {
        this.response = response;
        this.httpRequest = httpRequest;
    }

    @Override
    public void run() {
        this.response.onHttpRecvCancelled(this.httpRequest);
    }
}
