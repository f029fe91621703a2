/*
 * Sends a Java result back into the page by loading a javascript: URL that calls
 * javascriptBridgeCallBack on the named page object. BaseWebViewClient creates one callback for
 * each bridge call that had a function argument, passing the call's instanceName and that
 * argument's number as the id.
 */
package com.tencent.qqhouse.webview.jsbridge;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.Locale;

/**
 * @description JsBridge js调用Java后回调
 */
public class JsCallback {

    private WebView webView;

    private int callbackId;

    private String callbackName;

    public JsCallback(WebView webView, String instanceName, int callbackId) {
        this.webView = webView;
        this.callbackName = instanceName;
        this.callbackId = callbackId;
    }

    /**
     * java调用javascript回调 - 回调js的方式通过加载url实现 - 利用WebView的loadUrl来向主页面发送javascript代码，
     * 从而进行javascript方法调用
     * <pre>
     * javascript:function()
     * 意思是告诉webview去执行javascript的脚本
     * 这种方式需要保证javascript是正常的脚本，如果是先调用java的某函数，再在该函数中回调js
     * 可能回调的javascript脚本是在调用java函数的js后面，形成了类似递归
     * 比如js先调用java的open函数，等到open中回调js时利用的是javascript脚本，而该回调就在返回open之前
     * 相当于js还没执行完毕，native就开始执行回调脚本，这一过程是递归形式，可能会出现意想不到的BUG
     * </pre>
     * @param data 回调给js的参数，逐个转为json
     */
    public void callback(Object... data) {
        int size = data.length;
        StringBuilder jsonData = new StringBuilder();
        Gson g = new Gson();
        int i = 0;
        // Each argument is serialized on its own and joined with commas. For example,
        // callback("a", 2) with id 7 builds javascriptBridgeCallBack(7, "a",2). A single null
        // argument serializes as null.
        for (Object object : data) {
            jsonData.append(g.toJson(object));
            if (i < size - 1) {
                jsonData.append(",");
            }
            i++;
        }

        // Without a web view, the call is dropped silently. Locale.US stops %d from formatting the
        // id with locale-specific digits.
        if (webView != null) {
            String jsCall = String.format(Locale.US, "javascript:%s.javascriptBridgeCallBack(%d, %s);", callbackName,
                    callbackId, jsonData.toString());
            LogUtils.logWarn("jsbridge","callback--->" + jsCall);
            webView.loadUrl(jsCall);
        }
    }
}
