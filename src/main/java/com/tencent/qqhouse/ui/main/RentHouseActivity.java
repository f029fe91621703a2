/*
 * Shows the current city's rental list in the web view with the same redirect tracking as the
 * second-hand page. The list URL comes from the city's lease template filled with its getEsfalias
 * value. Search is offered only while a page under that URL has finished without an error. Three
 * flags carry state from the URL override through page start and error to page finish.
 */
package com.tencent.qqhouse.ui.main;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.webview.ui.WebViewBaseActivity;

import java.lang.ref.WeakReference;

public class RentHouseActivity extends WebViewBaseActivity {

    private String urlTemplate;
    String pendingUrl;
    private final String title = "租房";
    private String listUrl;
    /** 链接跳转在上一页加载完成前发生（重定向），其开始不再处理 */
    private boolean isRedirecting;
    /** 当前页已加载完成 */
    private boolean isPageLoaded;
    /** 当前页未加载失败：出错页仍是列表地址，但不提供搜索 */
    private boolean isListPage;

    @Override
    protected void initViews() {
        super.initViews();
        setPageTitle(title);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        titleBar.setRightSearchListener(new RentSearchListener(this));
    }

    @Override
    protected void onExtraSetup() {
        if (null != DataCache.getCurrentCity()) {
            urlTemplate = DataCache.getCurrentCity().getLeaselist();
        }
        // Both template and alias must be non-empty. Otherwise a warning toast is shown and
        // listUrl stays null, which hides search on every page.
        if (!TextUtils.isEmpty(urlTemplate) && null != city && !TextUtils.isEmpty(city.getEsfalias())) {
            url = String.format(urlTemplate, city.getEsfalias());
            listUrl = url;
        } else {
            TipsToast.getInstance().showWarning(getString(R.string.msg_no_rent_house_tip));
        }
    }

    @Override
    protected boolean handleUrlOverride(WebView view, String url) {
        // Example: tapping a link on a finished page, with isPageLoaded true, makes isRedirecting
        // false, so onPageStart handles it. A jump made during loading sets it true, and
        // onPageStart skips it.
        isRedirecting = !isPageLoaded;
        isPageLoaded = false;
        return super.handleUrlOverride(view, url);
    }

    @Override
    protected void onPageStart(WebView view, String url, Bitmap favicon) {
        // super shows the page again after a failed load. Redirects are ignored. Leaving the list
        // URL prefix hides search, and progress resets only while isPageLoaded is false.
        super.onPageStart(view, url, favicon);
        isListPage = true;
        if (!isRedirecting) {
            if (TextUtils.isEmpty(listUrl) || !url.startsWith(listUrl)) {
                titleBar.setSearchVisible(false);
            }

            if (!isPageLoaded) {
                progressBar.setProgress(0);
            }
        }
    }

    @Override
    protected void onReceiveError(WebView view, int errorCode, String description, String failingUrl) {
        // Set before super runs. onPageStart sets it back to true for the next page, so only an
        // error since the last start hides search at finish.
        isListPage = false;
        super.onReceiveError(view, errorCode, description, failingUrl);
    }

    @Override
    protected void onPageFinish(WebView view, String url) {
        super.onPageFinish(view, url);
        // Clearing the redirect flag here, rather than setting isPageLoaded, means the next finish
        // is the one that marks the page loaded.
        if (isRedirecting) {
            isRedirecting = false;
        } else {
            isPageLoaded = true;
        }
        if (!TextUtils.isEmpty(listUrl) && url.startsWith(listUrl) && isListPage) {
            titleBar.setSearchVisible(true);
        } else {
            titleBar.setSearchVisible(false);
        }
    }

    /**
     * 点击搜索：打开列表页自带的搜索框
     */
    static class RentSearchListener implements View.OnClickListener {

        /**
         * Held weakly so the title bar's listener cannot keep this activity alive; onClick does
         * nothing once the activity is gone or has no web view.
         */
        private final WeakReference<RentHouseActivity> activityRef;

        RentSearchListener(RentHouseActivity activity) {
            this.activityRef = new WeakReference<RentHouseActivity>(activity);
        }

        @Override
        public void onClick(View v) {
            RentHouseActivity activity = activityRef.get();
            if (activity != null && activity.webView != null) {
                activity.webView.loadUrl("javascript:showSearch()");
            }
        }
    }
}
