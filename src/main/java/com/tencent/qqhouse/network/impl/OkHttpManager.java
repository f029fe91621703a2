/*
 * Sends HttpRequest objects through one shared OkHttpClient, either queued asynchronously or
 * blocking on the calling thread, and builds each OkHttp Request with HttpRequestBuilder. Each
 * attempt that gets past building fills a CgiReport with a cgi name made from mod, act and
 * majorversion, the host, start and end marks and a return code, then passes it to
 * HttpCgiDataManager.report. Results reach the caller through HttpResponseHelper: dispatch methods
 * with a WeakReference when needCancel is true, and deliver methods with a direct reference
 * otherwise. A NetStatusReceiver.netStatus of 0 ends a request before any network call. The cancel
 * methods search the queued and running calls by tag or by URL.
 */
package com.tencent.qqhouse.network.impl;

import android.text.TextUtils;

import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpCgiDataManager;
import com.tencent.qqhouse.network.business.HttpResponseHelper;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.receiver.NetStatusReceiver;
import com.tencent.qqhouse.utils.LogUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Okhttp 管理类
 *
 */
public class OkHttpManager {
    private static final String TAG = "OkHttpManager";
    /**
     * Connect, read and write each time out after 20 seconds. A timeout reaches onFailure as a
     * SocketTimeoutException and is reported as -10001 with ERROR_NET_TIMEOUT.
     */
    private static final OkHttpClient.Builder mOkHttpBuilder = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS);

    /**
     * A single static client, so its dispatcher lists every call started here and both cancel
     * methods can search it.
     */
    private static final OkHttpClient mOkHttpClient = mOkHttpBuilder.build();

    /**
     * 启动 异步http(s)请求
     */
    public static void startOkHttpRequest(final HttpRequest request, final HttpCallback callback) {
        // Defaults: no tag, no dispatch callback, dispatchInUIThread true and needCancel true, so
        // the callback is passed to HttpResponseHelper through a WeakReference.
        startOkHttpRequest(request, callback, null, null, true, true);
    }

    /**
     * 启动 异步http(s)请求
     */
    public static void startOkHttpRequest(final HttpRequest request, final HttpCallback callback, Object tag) {
        startOkHttpRequest(request, callback, tag, null, true, true);
    }

    /**
     * 启动 异步http(s)请求
     */
    public static void startOkHttpRequest(final HttpRequest request, final HttpCallback callback,
                                          boolean dispatchInUIThread, boolean needCancel) {
        startOkHttpRequest(request, callback, null, null, dispatchInUIThread, needCancel);
    }

    /**
     * The request is built and checked first. A method other than GET or POST returns after a log
     * entry, with no report and no callback. Only requests that pass get a report and an onStart
     * call.
     */
    private static void startOkHttpRequest(final HttpRequest request, final HttpCallback httpCallback, Object tag,
                                           com.tencent.qqhouse.network.business.HttpCallback dispatchCallback,
                                           boolean dispatchInUIThread,
                                           boolean needCancel) {
        HttpRequestBuilder requestBuilder = new HttpRequestBuilder(request, tag, dispatchCallback);
        Request okRequest = requestBuilder.buildRequest();
        if (okRequest == null) {
            LogUtils.logError(TAG, "HTTP METHOD not get or post");
            return;
        }

        LogUtils.logWarn(TAG, requestBuilder.getUrl());
        // DEFAULT_CALLBACK stands in for a null dispatchCallback, so onStart, parseResponse and
        // onEnd below need no null checks.
        final com.tencent.qqhouse.network.business.HttpCallback callback = dispatchCallback == null ? com
                .tencent.qqhouse.network.business.HttpCallback.DEFAULT_CALLBACK : dispatchCallback;

        final HttpCgiDataManager.CgiReport report = new HttpCgiDataManager.CgiReport();
        report.setTag(request.getTag());
        // Example: url params mod=house and act=list with no majorversion give "house_list_v1". A
        // missing mod or act is appended as the text "null", as in "null_list_v1".
        StringBuilder builder = new StringBuilder();
        Map<String, String> params = request.getUrlParams();
        builder.append(params.get("mod")).append("_").append(params.get("act")).append("_");
        String major = params.get("majorversion");
        if (TextUtils.isEmpty(major)) {
            builder.append("v1");
        } else {
            builder.append(major);
        }
        report.setCgi(builder.toString());
        // Starts at 0, and each outcome below overwrites it: -10000 offline, -10001 timeout,
        // -10002 non-success status, -10003 other IO failure or a body that cannot be parsed,
        // -10005 cancelled.
        report.setRetCode(0);
        report.setDomain(okRequest.url().host());

        report.markStart();

        callback.onStart();

        // Created once and shared by every outcome path, so with needCancel the queued call does
        // not keep httpCallback strongly reachable while it waits.
        final WeakReference<HttpCallback> HttpCallbackWeakReference = needCancel ? new WeakReference<HttpCallback>
                (httpCallback) : null;
        // netStatus 0 counts as offline: the error is delivered, the report is sent and onEnd
        // runs, all without enqueuing the call.
        if (NetStatusReceiver.netStatus == 0) {
            report.markEnd();
            report.setRetCode(-10000);
            if (needCancel) {
                HttpResponseHelper.dispatchError(request, HttpCallbackWeakReference, HttpCode.ERROR_NO_CONNECT, "Network " +
                                "Unreachable",
                        dispatchInUIThread);
            } else {
                HttpResponseHelper.deliverError(request, httpCallback, HttpCode.ERROR_NO_CONNECT, "Network Unreachable",
                        dispatchInUIThread);
            }
            HttpCgiDataManager.report(report);
            callback.onEnd();
            return;
        }

        mOkHttpClient.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                report.markEnd();
                // Cancellation is checked before the exception type, so a cancelled call that
                // fails with an IOException is reported as cancelled (-10005), not as a network
                // error.
                if (call.isCanceled()) {
                    report.setRetCode(-10005);
                    if (needCancel) {
                        HttpResponseHelper.dispatchCancelled(request, HttpCallbackWeakReference, dispatchInUIThread);
                    } else {
                        HttpResponseHelper.deliverCancelled(request, httpCallback, dispatchInUIThread);
                    }
                } else if (e instanceof SocketTimeoutException) {
                    report.setRetCode(-10001);
                    if (needCancel) {
                        HttpResponseHelper.dispatchError(request, HttpCallbackWeakReference, HttpCode.ERROR_NET_TIMEOUT,
                                "network timeout error",
                                dispatchInUIThread);
                    } else {
                        HttpResponseHelper.deliverError(request, httpCallback, HttpCode.ERROR_NET_TIMEOUT, "network " +
                                        "timeout error",
                                dispatchInUIThread);
                    }

                } else {
                    report.setRetCode(-10003);
                    if (needCancel) {
                        HttpResponseHelper.dispatchError(request, HttpCallbackWeakReference, HttpCode.ERROR_NET_ACCESS,
                                "network connection error",
                                dispatchInUIThread);
                    } else {
                        HttpResponseHelper.deliverError(request, httpCallback, HttpCode.ERROR_NET_ACCESS, "network " +
                                        "connection error",
                                dispatchInUIThread);
                    }

                }
                HttpCgiDataManager.report(report);
                callback.onEnd();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    report.markEnd();
                    // A call cancelled after its response arrived still counts as cancelled, and
                    // its body is not parsed.
                    if (call.isCanceled()) {
                        report.setRetCode(-10005);
                        if (needCancel) {
                            HttpResponseHelper.dispatchCancelled(request, HttpCallbackWeakReference, dispatchInUIThread);
                        } else {
                            HttpResponseHelper.deliverCancelled(request, httpCallback, dispatchInUIThread);
                        }
                    } else if (response == null || !response.isSuccessful()) {
                        report.setRetCode(-10002);
                        if (needCancel) {
                            HttpResponseHelper.dispatchError(request, HttpCallbackWeakReference, HttpCode.ERROR_SERVER_ERROR,
                                    "Internal Server Error",
                                    dispatchInUIThread);
                        } else {
                            HttpResponseHelper.deliverError(request, httpCallback, HttpCode.ERROR_SERVER_ERROR, "Internal " +
                                            "Server Error",
                                    dispatchInUIThread);
                        }

                    } else {
                        String sip;
                        // Each of the three headers is copied into the report only when present
                        // and non-empty; sip is reused for every lookup.
                        if (!TextUtils.isEmpty((sip = response.header("X-Server-Ip")))) {
                            report.setSvrIp(sip);
                        }
                        if (!TextUtils.isEmpty((sip = response.header("X-Client-Ip")))) {
                            report.setTransTime(sip);
                        }
                        if (!TextUtils.isEmpty((sip = response.header("X-Cgi-Cost")))) {
                            report.setConnTime(sip);
                        }

                        // contentLength is -1 when the response declares no length, and that is
                        // reported as the string "-1".
                        report.setDataLen(String.valueOf(response.body().contentLength()));
                        Object respose = null;
                        // Any Exception or OutOfMemoryError thrown while parsing is caught and
                        // leaves respose null. The next branch then reports a data parse error
                        // with code -10003.
                        try {
                            respose = callback.parseResponse(request, response);
                        } catch (Exception | OutOfMemoryError e) {
                            e.printStackTrace();
                        }

                        if (respose == null) {
                            report.setRetCode(-10003);
                            if (needCancel) {
                                HttpResponseHelper.dispatchError(request, HttpCallbackWeakReference, HttpCode
                                                .ERROR_DATA_PARSE_ERROR,
                                        "Data Parse Error", dispatchInUIThread);
                            } else {
                                HttpResponseHelper.deliverError(request, httpCallback, HttpCode.ERROR_DATA_PARSE_ERROR,
                                        "Data Parse Error", dispatchInUIThread);
                            }
                        } else {
                            report.setRetCode(0);
                            if (needCancel) {
                                HttpResponseHelper.dispatchOk(request, HttpCallbackWeakReference, respose, dispatchInUIThread);
                            } else {
                                HttpResponseHelper.deliverOk(request, httpCallback, respose, dispatchInUIThread);
                            }
                        }
                    }
                    callback.onEnd();
                    HttpCgiDataManager.report(report);
                } finally {
                    // Closes the body on every branch, including cancelled and error responses,
                    // and also when parsing or a callback throws.
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }


    /**
     * 取消之前的http请求
     */
    public static void cancelOkHttpRequestByTag(Object tag) {
        LogUtils.logWarn(TAG, "cancel http request by tag--->" + tag);
        // A null tag cancels nothing. Other calls match when tag.equals their request tag. A
        // cancelled call then surfaces in onFailure or onResponse above, where isCanceled maps it
        // to -10005.
        if (tag == null) {
            return;
        }
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * 取消请求
     */
    public static void cancelOkHttpRequest(HttpRequest request) {
        // Rebuilds the request only to get its URL. It then cancels every queued or running call
        // with an equal URL, including calls started elsewhere for the same URL and query.
        HttpRequestBuilder requestBuilder = new HttpRequestBuilder(request, null, null);
        Request okRequest = requestBuilder.buildRequest();
        LogUtils.logWarn(TAG, "cancel http request--->" + requestBuilder.toString());
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (okRequest.url().equals(call.request().url())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (okRequest.url().equals(call.request().url())) {
                call.cancel();
            }
        }
    }

    /**
     * Blocks the calling thread until the response is read; on Android this cannot run on the main
     * thread.
     */
    public static void startOKHttpRequestInCurrentThread(HttpRequest request, HttpCallback callback) {
        startOKHttpRequestInCurrentThread(request, callback, null);
    }

    /**
     * Keeps the async path's report and offline handling, with three differences: results use
     * deliver methods with dispatchInUIThread false, HttpTagDispatch.dispatch turns the body text
     * into the result instead of parseResponse, and a null dispatchCallback just skips onStart and
     * onEnd.
     */
    public static void startOKHttpRequestInCurrentThread(HttpRequest request, HttpCallback callback,
                                                         com.tencent.qqhouse.network.business.HttpCallback dispatchCallback) {
        HttpRequestBuilder requestBuilder = new HttpRequestBuilder(request, null, dispatchCallback);
        Request okRequest = requestBuilder.buildRequest();
        if (okRequest == null) {
            LogUtils.logWarn(TAG, "http method is not get or post");
            return;
        }
        LogUtils.logWarn(TAG, requestBuilder.getUrl());
        if (dispatchCallback != null) {
            dispatchCallback.onStart();
        }
        HttpCgiDataManager.CgiReport report = new HttpCgiDataManager.CgiReport();
        report.setTag(request.getTag());
        StringBuilder builder = new StringBuilder();
        Map<String, String> params = request.getUrlParams();
        builder.append(params.get("mod")).append("_").append(params.get("act")).append("_");
        String major = params.get("majorversion");
        if (TextUtils.isEmpty(major)) {
            builder.append("v1");
        } else {
            builder.append(major);
        }
        report.setCgi(builder.toString());
        report.setRetCode(0);
        report.setDomain(okRequest.url().host());

        report.markStart();
        if (NetStatusReceiver.netStatus == 0) {
            report.markEnd();
            report.setRetCode(-10000);
            HttpResponseHelper.deliverError(request, callback, HttpCode.ERROR_NO_CONNECT, "Network Unreachable", false);
            HttpCgiDataManager.report(report);
            if (dispatchCallback != null) {
                dispatchCallback.onEnd();
            }
            return;
        }

        Call call = mOkHttpClient.newCall(okRequest);


        try {
            // execute runs on this thread. Any exception here, including a timeout or a throw from
            // dispatch or delivery, lands in the catch below and is reported as ERROR_SERVER_ERROR
            // with -10003.
            Response response = call.execute();
            if (!response.isSuccessful()) {
                // On this branch the body is closed explicitly; on success, string() reads it
                // fully and closes it.
                response.body().close();
                HttpResponseHelper.deliverError(request, callback, HttpCode.ERROR_SERVER_ERROR, "Server ERROR", false);
                report.setRetCode(-10002);
            } else {
                String content = response.body().string();
                Object dispatchMsg = HttpTagDispatch.dispatch(request, content);
                HttpResponseHelper.deliverOk(request, callback, dispatchMsg, false);
                report.setRetCode(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            HttpResponseHelper.deliverError(request, callback, HttpCode.ERROR_SERVER_ERROR, "Server ERROR", false);
            report.setRetCode(-10003);
        }
        // The end is marked after delivery, so this timing includes HttpTagDispatch and the
        // caller's callback; the async path marks the end before parsing.
        report.markEnd();
        HttpCgiDataManager.report(report);
        if (dispatchCallback != null) {
            dispatchCallback.onEnd();
        }
    }
}
