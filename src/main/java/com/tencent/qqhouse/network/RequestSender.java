/*
 * Static entry point that hands a request and its callback to OkHttpManager, or cancels either one
 * request or every request sharing a tag. The overloads differ only in the extra options they pass
 * through unchanged: a tag, or background and priority flags.
 */
package com.tencent.qqhouse.network;

import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.impl.OkHttpManager;

public class RequestSender {
    public static void send(HttpRequest request, HttpCallback callback) {
        OkHttpManager.startOkHttpRequest(request, callback);
    }

    public static void send(HttpRequest request, HttpCallback callback, Object tag) {
        OkHttpManager.startOkHttpRequest(request, callback, tag);
    }

    public static void send(HttpRequest request, HttpCallback callback, boolean isBackGroundTask, boolean isPriority) {
        OkHttpManager.startOkHttpRequest(request, callback, isBackGroundTask, isPriority);
    }

    public static void cancelByTag(Object tag) {
        OkHttpManager.cancelOkHttpRequestByTag(tag);
    }

    public static void cancel(HttpRequest request) {
        OkHttpManager.cancelOkHttpRequest(request);
    }
}
