/*
 * Delivers the result of a finished request to its callback as success, error or cancellation. The
 * dispatch methods hold the callback only weakly. They resolve it, log, and pass it on to the
 * matching deliver method, or drop the result with a warning if it has been collected. Success and
 * error results are reported to ImReportManager before the callback runs; cancellations are not.
 * The forceAsync flag chooses between calling the callback on the current thread and posting it
 * through AppManager.
 */
package com.tencent.qqhouse.network.business;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.managers.ImReportManager;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.utils.LogUtils;

import java.lang.ref.WeakReference;

/**
 * HTTP回调请求数据工具
 */
public class HttpResponseHelper {
    /**
     * 请求成功
     */
    public static void dispatchOk(final HttpRequest httpRequest, WeakReference<HttpCallback> httpCallback,
                                  final Object result, boolean forceAsync) {
        // The callback is read once into a strong local, so it cannot be collected between the
        // null check and delivery.
        final HttpCallback httpResponse = httpCallback.get();
        if (httpResponse != null) {
            LogUtils.logWarn("HttpResponseHelper", "onHttpRecvOk: " + httpRequest.getTag().name());
            deliverOk(httpRequest, httpResponse, result, forceAsync);
        } else {
            // When the callback is gone, nothing is delivered and ImReportManager is not told of
            // the result.
            LogUtils.logWarn("HttpResponseHelper", "onHttpRecvOk: " + httpRequest.getTag().name() + "  WeakReference is NULL...");
        }
    }

    /**
     * 分发请求数据给UI
     * @param httpRequest 请求
     * @param httpResponse 回调
     * @param result 结果
     * @param forceAsync 是否异步进入UI接口
     */
    public static void deliverOk(final HttpRequest httpRequest, final HttpCallback httpResponse,
                                 final Object result, boolean forceAsync) {
        // The report is made right away on the calling thread, before the callback runs, whether
        // or not delivery is deferred.
        ImReportManager.reportImRequestResult(httpRequest, true, null);
        // With forceAsync, the callback runs later through AppManager.post, after this method has
        // returned. Otherwise it runs before deliverOk returns.
        if (forceAsync) {
            AppManager.getInstance().post(new Runnable(){
                @Override
                public void run() {
                    httpResponse.onHttpRecvOK(httpRequest, result);
                }
            });
        } else {
            httpResponse.onHttpRecvOK(httpRequest, result);
        }
    }

    /**
     * 请求错误
     */
    public static void dispatchError(final HttpRequest httpRequest, WeakReference<HttpCallback> httpCallback,
                                     final HttpCode retCode, final String msg, boolean forceAsync) {
        final HttpCallback httpResponse = httpCallback.get();
        if (httpResponse != null) {
            LogUtils.logWarn("HttpResponseHelper", "onHttpRecvError: " + httpRequest.getTag().name() + "  ERROR: " + msg);
            deliverError(httpRequest, httpResponse, retCode, msg, forceAsync);
        } else {
            LogUtils.logWarn("HttpResponseHelper", "onHttpRecvError: " + httpRequest.getTag().name() + "  WeakReference is NULL...");
        }
    }

    /**
     * Like deliverOk, but passes the error code and message to the callback and reports the
     * request as failed with that message.
     */
    public static void deliverError(final HttpRequest httpRequest, final HttpCallback httpResponse,
                                    final HttpCode retCode, final String msg, boolean forceAsync) {
        ImReportManager.reportImRequestResult(httpRequest, false, msg);
        if (forceAsync) {
            AppManager.getInstance().post(new Runnable(){
                @Override
                public void run() {
                    httpResponse.onHttpRecvError(httpRequest, retCode, msg);
                }
            });
        } else {
            httpResponse.onHttpRecvError(httpRequest, retCode, msg);
        }
    }

    /**
     * 请求取消
     */
    public static void dispatchCancelled(final HttpRequest httpRequest, WeakReference<HttpCallback> httpCallback,
                                         boolean forceAsync) {
        final HttpCallback httpResponse = httpCallback.get();
        if (httpResponse != null) {
            LogUtils.logWarn("HttpResponseHelper", "onHttpRecvCancelled: " + httpRequest.getTag().name());
            deliverCancelled(httpRequest, httpResponse, forceAsync);
        } else {
            LogUtils.logWarn("HttpResponseHelper", "onHttpRecvCancelled: " + httpRequest.getTag().name() + "  WeakReference is NULL...");
        }
    }

    /**
     * Unlike the other two deliver methods, this makes no ImReportManager report; it only runs the
     * callback, posted or direct.
     */
    public static void deliverCancelled(final HttpRequest httpRequest, final HttpCallback httpResponse, boolean forceAsync) {
        if (forceAsync) {
            AppManager.getInstance().post(new Runnable(){
                @Override
                public void run() {
                    httpResponse.onHttpRecvCancelled(httpRequest);
                }
            });
        } else {
            httpResponse.onHttpRecvCancelled(httpRequest);
        }
    }
}
