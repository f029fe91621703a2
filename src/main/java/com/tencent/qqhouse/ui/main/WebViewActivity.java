/*
 * Shows a web page with a title bar, browser-style back, next, refresh and close buttons, and a
 * share popup. onCreate runs initViews, initWebView and initListeners in that order, because the
 * web view setup uses the settings and views found first, and the listeners attach to the popups
 * created there. The URL comes from the starting intent: either a scan result or a discovery link.
 * QZone share outcomes are posted to messageHandler as message 4 on success and 5 otherwise.
 */
package com.tencent.qqhouse.ui.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.command.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.http.HttpEngine.HttpCode;
import com.tencent.qqhouse.model.BaseModel;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.ReloadPopup;
import com.tencent.qqhouse.ui.view.ShareMenuView;
import com.tencent.qqhouse.ui.view.SharePopup;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

public class WebViewActivity extends BaseActivity {

    ProgressBar progressBar;

    TextView titleView;

    LoadingView loadingView;

    Button backButton;

    boolean isFirstLoad = true;

    WebView webView;

    boolean pageLoading;

    Button browserBackButton;

    Button browserNextButton;

    SharePopup sharePopup;

    ShareMenuView shareMenu;

    ReloadPopup reloadPopup;

    Handler messageHandler = new WebViewHandler(this);

    String url;

    private WebSettings webSettings;

    private Button shareButton;

    private Button browserCloseButton, browserRefreshButton;

    private void initViews() {
        webView = (WebView) findViewById(R.id.webview_house_info);
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        webSettings = webView.getSettings();
        titleView = (TextView) findViewById(R.id.txt_title_bar);
        backButton = (Button) findViewById(R.id.btn_back);
        shareButton = (Button) findViewById(R.id.btn_share);
        browserBackButton = (Button) findViewById(R.id.btn_broswer_back);
        browserCloseButton = (Button) findViewById(R.id.btn_broswer_close);
        browserNextButton = (Button) findViewById(R.id.btn_broswer_next);
        browserRefreshButton = (Button) findViewById(R.id.btn_broswer_refresh);
        
        // Back and next start disabled before any page has loaded.
        browserBackButton.setEnabled(false);
        browserNextButton.setEnabled(false);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Both popups are created here so that initListeners can attach their listeners.
        reloadPopup = new ReloadPopup(this);
        sharePopup = new SharePopup(this);
    }

    /**
     * Starts WXEntryActivity with the five share fields as string extras, under keys that match
     * the parameter names.
     */
    final void startWeixinShare(String share_type, String share_title, String share_summary, String share_img_url,
            String share_url) {
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.putExtra("share_type", share_type);
        intent.putExtra("share_title", share_title);
        intent.putExtra("share_summary", share_summary);
        intent.putExtra("share_img_url", share_img_url);
        intent.putExtra("share_url", share_url);
        startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initWebView() {
        // A non-empty param_from_activity marks a scan launch: the scan result string is loaded as
        // the URL, the title is set and sharing is hidden. Otherwise discovery_url is loaded and
        // sharing is shown. If the chosen extra is absent, loadUrl stays null.
        Intent intent = getIntent();
        String loadUrl = null;
        String from_activity = intent.getStringExtra("param_from_activity");
        if (!TextUtils.isEmpty(from_activity)) {
            loadUrl = intent.getStringExtra("param_scan_result_str");
            titleView.setText("扫描结果");
            shareButton.setVisibility(View.GONE);
        } else {
            loadUrl = getIntent().getStringExtra("discovery_url");
            shareButton.setVisibility(View.VISIBLE);
        }

        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // removeJavascriptInterface exists only from API 11 (Honeycomb), which is why the version
        // check and the TargetApi/NewApi annotations are there. These three named interfaces are
        // removed before any page loads.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        // Both clients are set before loadUrl, so the first load already goes through them.
        webView.setWebViewClient(new WebClient(this));
        webView.setWebChromeClient(new ChromeClient(this));

        webView.loadUrl(loadUrl);
    }

    private void initListeners() {
        backButton.setOnClickListener(new BackClickListener(this));
        shareButton.setOnClickListener(new ShareClickListener(this));
        browserBackButton.setOnClickListener(new BrowserBackClickListener(this));
        browserCloseButton.setOnClickListener(new BrowserCloseClickListener(this));
        browserNextButton.setOnClickListener(new BrowserNextClickListener(this));
        browserRefreshButton.setOnClickListener(new RefreshClickListener(this));
        loadingView.setOnRetryListener(new LoadingRetryListener(this));
        sharePopup.setShareListener(new SharePopupListener(this));
        reloadPopup.setReloadListener(new ReloadPopupListener(this));
    }

    /**
     * Opens LoginActivity pushed in from the bottom, with no exit animation for this screen.
     */
    final void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    final void closeActivity() {
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    @Override
    public void onShareFailed(HttpTag httpTag) {
        // Only QZone share callbacks are handled; other tags are ignored by all three methods.
        if (HttpTag.SHARE_TO_QZONE.equals(httpTag)) {
        	messageHandler.sendEmptyMessage(5);
        }
    }

    @Override
    public void onShareError(HttpTag httpTag, HttpCode errorCode, String errMsg) {
    	if (HttpTag.SHARE_TO_QZONE.equals(httpTag)) {
    		messageHandler.sendEmptyMessage(5);
        }
    }

    @Override
    public void onShareResult(HttpTag httpTag, Object targetObject, Object resultObject) {
        // Success needs a non-null result with retcode 0 and sends message 4. A null result or any
        // other retcode sends 5, the same as the failure and error callbacks.
        if (HttpTag.SHARE_TO_QZONE.equals(httpTag)) {
            BaseModel model = (BaseModel) resultObject;
            if (null != model && model.getRetcode() == 0) {
            	messageHandler.sendEmptyMessage(4);
            } else {
            	messageHandler.sendEmptyMessage(5);
            }
        }
    }

    @Override
    public void onBackPressed() {
    	 // closeActivity runs after the superclass handling so that the scale-in and slide-out
    	 // transition is applied on leaving.
    	 super.onBackPressed();
         closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initViews();
        initWebView();
        initListeners();
    }
}
