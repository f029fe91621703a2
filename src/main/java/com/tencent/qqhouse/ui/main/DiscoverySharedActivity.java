/*
 * Hosts a web page inside the shared web view base, showing either a discovery URL or the text of
 * a scan result, with a back, forward, refresh and close bar. handleIntent picks the URL and
 * decides whether sharing is offered, and initHelper swaps in SharedWebHelper. onPageFinished
 * keeps the back and forward buttons in step with the web view's history. Messages 1001 and 1002
 * show and hide a loading dialog, and shareToWeixin hands a share request to WXEntryActivity as
 * intent extras.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.OpenPlatformDialog;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

public class DiscoverySharedActivity extends WebViewBaseActivity {

    private LinearLayout navigationBar;
    private Button backButton;
    private Button nextButton;
    private Button refreshButton;
    private Button closeButton;

    ProgressBar progressBar;

    OpenPlatformDialog shareDialog;
    String shareSummary;
    String shareUrl;
    String shareImageUrl;
    boolean isFromNewsList;
    boolean isScanResult;
    private LoadingDialog loadingDialog;


    /**
     * Message 1001 shows the loading dialog only if it is not already showing, so repeated posts
     * do not stack; 1002 dismisses it. Both do nothing until initViews has created the dialog.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1001:
                if (null != loadingDialog && !loadingDialog.isShowing()) {
                    loadingDialog.showLoading(getString(R.string.dialog_wait_msg));
                }
                break;
            case 1002:
                if (null != loadingDialog) {
                    loadingDialog.dismissLoading();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        navigationBar = (LinearLayout) findViewById(R.id.webview_navigation_bar);
        backButton = (Button) findViewById(R.id.btn_broswer_back);
        nextButton = (Button) findViewById(R.id.btn_broswer_next);
        refreshButton = (Button) findViewById(R.id.btn_broswer_refresh);
        closeButton = (Button) findViewById(R.id.btn_broswer_close);
        // The navigation bar is forced visible. Back and forward start disabled and are first
        // enabled by onPageFinished once the web view has history.
        navigationBar.setVisibility(View.VISIBLE);
        backButton.setEnabled(false);
        nextButton.setEnabled(false);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        shareDialog = new OpenPlatformDialog(this, 1);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        isFromNewsList = intent.getBooleanExtra("is_from_news_list", false);
        // A non-empty param_from_activity extra marks a scan result: the scanned string itself
        // becomes the URL, the title is fixed and sharing is hidden. Any other launch reads
        // discovery_url and shows share. Both branches use titleBar, so it must already exist.
        if (!TextUtils.isEmpty(intent.getStringExtra("param_from_activity"))) {
            currentUrl = intent.getStringExtra("param_scan_result_str");
            titleBar.setTitleText("扫描结果");
            titleBar.setShareVisible(false);
            isScanResult = true;
        } else {
            currentUrl = getIntent().getStringExtra("discovery_url");
            titleBar.setShareVisible(true);
        }
    }

    @Override
    protected void initHelper() {
        super.initHelper();
        webHelper = new SharedWebHelper(this, this);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        backButton.setOnClickListener(new BackClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        refreshButton.setOnClickListener(new RefreshClickListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
        titleBar.setShareListener(new ShareListener(this));
        shareDialog.setListener(new ShareDialogListener(this));
    }

    @Override
    protected void loadContent() {
        loadPage();
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Returns false for every URL, with no filtering by scheme or host.
        return false;
    }

    @Override
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // webView is checked for null before its history is read; the buttons are assumed already
        // set by initViews.
        if (null != webView) {
            backButton.setEnabled(webView.canGoBack());
            nextButton.setEnabled(webView.canGoForward());
        }
    }

    /**
     * Each argument is put unchanged into a string extra, and null values are passed along as they
     * are.
     */
    final void shareToWeixin(String shareType, String shareTitle, String shareSummary, String shareImgUrl, String shareUrl) {
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.putExtra("share_type", shareType);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_summary", shareSummary);
        intent.putExtra("share_img_url", shareImgUrl);
        intent.putExtra("share_url", shareUrl);
        startActivity(intent);
    }

}
