/*
 * A WebChromeClient whose three-argument console callback has an empty body and whose alert
 * handler defers to the WebView's default handling.
 */
package com.tencent.qqhouse.webview.jsbridge;

import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ChromeClient extends WebChromeClient {

    private Context context;

    private static boolean alertDisabled = false;

    public ChromeClient(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
    }

    /**
     * Returning false leaves the alert to the WebView's default handling.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

}
