/*
 * Plain web page screen started with just a URL; it inherits all loading and back handling and
 * only copies the page's title into the title bar once loading reaches 100.
 */
package com.tencent.qqhouse.webview.ui;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

public class WebViewCommonActivity extends WebViewBaseActivity {
    public static void startWithUrl(Context context, String url) {
        Intent i = new Intent(context, WebViewCommonActivity.class);
        i.putExtra("webview_load_url", url);
        context.startActivity(i);
    }

    @Override
    protected void onProgressComplete(WebView view) {
        super.onProgressComplete(view);
        titleBar.setTitleText(view.getTitle());
    }

}
