/*
 * Same as WebViewBaseActivity, except that a CommonChromeClient replaces the default chrome client
 * after the base listeners are set.
 */
package com.tencent.qqhouse.ui.main;

/**
 * 通用活动页 使用 CommonChromeClient 只需要传递URL 给此Activity 即可在新页面中展示URL内的页面
 */
public class WebViewCommonActivity extends WebViewBaseActivity {

    @Override
    protected void initListeners() {
        super.initListeners();
        webView.setWebChromeClient(new CommonChromeClient(this));
    }

}
