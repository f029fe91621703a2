/*
 * Base screen for in-app web pages: it inflates a layout with a title bar, progress bar, loading
 * view and an AbsWebView, reads the URL and options from the intent, wires a JsBridge-backed web
 * client and a progress-tracking chrome client, then loads the URL. onCreate fixes the call order.
 * Subclasses customise it by overriding initViews, readIntent and bindListeners, the empty hooks
 * onProgressComplete, onExtraSetup and onPageFinish, and handleUrlOverride. Page starts and load
 * errors become handler messages 0 and 1, which switch between the web view and the loading view.
 * Back presses walk page history unless canGoBackInPage has been cleared through setBackBehavior.
 */
package com.tencent.qqhouse.webview.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntRange;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.StringUtils;
import com.tencent.qqhouse.webview.AbsWebView;
import com.tencent.qqhouse.webview.jsbridge.BaseWebViewClient;
import com.tencent.qqhouse.webview.jsbridge.ChromeClient;
import com.tencent.qqhouse.webview.jsbridge.JsBridge;

import java.util.HashMap;
import java.util.Map;

public class WebViewBaseActivity extends BaseActivity {

    /**
     * Prefixes, matched case-sensitively by isAppScheme, for URLs handed to another app through
     * ACTION_VIEW instead of being loaded in the page.
     */
    private static final String[] appSchemes = {"weixin", ""};

    protected ProgressBar progressBar;

    protected City city;
    protected String url;
    protected String title;
    /**
     * Set from the webview_user_syn extra; when true, loadInitialUrl clears the WebView cache
     * before loading.
     */
    private boolean needClearCache = false;

    protected AbsWebView webView;
    protected HouseTitleBar titleBar;
    private LoadingView loadingView;
    protected ChromeClient chromeClient;
    protected BaseWebViewClient webViewClient;
    protected JsBridge jsBridge;

    /**
     * Reset to true on every page start, so setBackBehavior(1) lasts only until the next page
     * begins loading.
     */
    protected boolean canGoBackInPage = true;
    @IntRange(from = 0)
    protected int fromPage;

    /**
     * Web client callbacks post codes here and they are routed into handleWebMessage, which
     * subclasses extend with their own codes; returning true marks every message as handled.
     */
    protected WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleWebMessage(msg);
            return true;
        }
    });

    /**
     * Code 0 is posted on each page start and code 1 on a load error; other codes are left to
     * subclasses.
     */
    protected void handleWebMessage(Message msg) {
        switch (msg.what) {
            case 0: // 显示内容
                loadingView.setVisibility(View.GONE);
                if(null != webView && webView.getVisibility()==View.GONE){
                    webView.setVisibility(View.VISIBLE);
                }
                break;
            case 1:// 加载失败
                // The error state always uses the network-timeout code, whatever error the WebView
                // reported, because onReceiveError posts only the message code.
                loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                loadingView.setState(2);
                loadingView.setVisibility(View.VISIBLE);
                if(null != webView){
                    webView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);
        // The order matters: views must exist before readIntent writes the title, and the clients
        // built in initWebComponents must exist before bindListeners attaches them to the WebView;
        // loading comes last, once every listener is in place.
        initViews();
        readIntent(getIntent());
        initWebComponents();
        bindListeners();
        loadInitialUrl();
    }

    protected void initViews() {
        webView = (AbsWebView) findViewById(R.id.house_webView);
        titleBar = (HouseTitleBar) findViewById(R.id.house_title_bar);
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    protected void readIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            url = bundle.getString("webview_load_url");
            needClearCache = bundle.getBoolean("webview_user_syn", false);
            fromPage = bundle.getInt("param_from_page", 0);
            // 如果有title，则先设置
            title = bundle.getString("webview_title");
            if (!TextUtils.isEmpty(title)) {
                titleBar.setTitleText(title);
            }
        }
    }

    protected void initWebComponents() {
        jsBridge = new JsBridge(this, webView);
        chromeClient = new ChromeClient(this) {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden and onProgressComplete runs, which subclasses use to
                // copy the page title into the title bar; below 100 the bar is shown again, so it
                // reappears for each new load.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    onProgressComplete(view);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        };
        webViewClient = new ActivityWebViewClient(jsBridge);
    }

    protected void onProgressComplete(WebView view) {

    }

    protected void bindListeners() {
        titleBar.setBackClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        loadingView.setRetryButtonClickedListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the first load failed before any URL was committed, getUrl is empty, so the
                // intent URL is loaded afresh; otherwise the current page is reloaded.
                if (TextUtils.isEmpty(webView.getUrl()) && !TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                } else {
                    webView.reload();
                }
            }
        });
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }

    protected void loadInitialUrl() {
        city = DataCache.getCurrentCity();
        // onExtraSetup runs after the current city is stored in city and before any load, so
        // subclasses can prepare state first.
        onExtraSetup();
        if (needClearCache) {
            AbsWebView.clearCache();
        }
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", "");
            webView.loadUrl(url, extraHeaders);
            LogUtils.logDebug("" + url);
        } else {
            // Without a URL there is nothing to show, so the screen closes at once.
            LogUtils.logError("ERROR: H5 URL is empty!");
            finish();
        }
    }

    protected void onExtraSetup() {

    }

    protected void closeActivity() {
        finish();
    }

    protected void handleBack() {
        // When in-page back is disabled, the screen closes even if history exists.
        if (!canGoBackInPage) {
            closeActivity();
        } else if (webView != null && webView.canGoBack()) {
            webView.stopLoading();
            webView.goBack();
            // After stepping back once, a close button appears so the user can leave without
            // unwinding the whole history.
            titleBar.setCloseVisible(true);
            titleBar.setLeftCloseListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });
        } else {
            closeActivity();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onDestroy() {
        try {
            if (webView != null) {
                // The WebView is detached from its parent before it is destroyed. Errors are
                // caught so that super.onDestroy still runs, and webView is null afterwards, which
                // the null checks elsewhere in the class guard against.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    protected boolean handleUrlOverride(WebView view, String url) {
        // tel: links, matched ignoring case, open the dialer; app-scheme URLs go to whichever
        // activity handles them; everything else loads in the same WebView. The result is true on
        // every path, so the client never falls back to BaseWebViewClient from the base version.
        if (StringUtils.startsWithIgnoreCase(url, "tel:")) {
            try {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                LogUtils.logError("===== ERROR: WebViewBaseActivity ActivityNotFoundException !!!   =====");
            }
        } else if (isAppScheme(url)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                LogUtils.logError("===== ERROR: WebViewBaseActivity ActivityNotFoundException !!!   =====");
            }
        } else {
            view.loadUrl(url);
        }
        return true;
    }

    private boolean isAppScheme(String url) {
        boolean isScheme = false;
        for (String scheme : appSchemes) {
            if (url.startsWith(scheme)) {
                isScheme = true;
                break;
            }
        }
        return isScheme;
    }

    protected void onPageStart(WebView view, String url, Bitmap favicon) {
        // Posting code 0 hides the loading or error view as soon as a new page starts, for example
        // after a retry.
        handler.sendEmptyMessage(0);
    }

    protected void onPageFinish(WebView view, String url) {
    }

    protected void onReceiveError(WebView view, int errorCode, String description, String failingUrl) {
        handler.sendEmptyMessage(1);
    }

    public class ActivityWebViewClient extends BaseWebViewClient {

        public ActivityWebViewClient(Object jsBridge) {
            super(jsBridge);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logWarn("-------- shouldOverrideUrlLoading ----------");
            if (url == null) {
                return false;
            }

            if (handleUrlOverride(view, url)) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.logWarn("-------- onPageStarted ----------");
            super.onPageStarted(view, url, favicon);
            // Each new page restores in-page back navigation before the hook runs, so a page that
            // wants activity-level back must call setBackBehavior again.
            canGoBackInPage = true;
            onPageStart(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.logWarn("-------- onPageFinished ----------");
            super.onPageFinished(view, url);
            onPageFinish(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.logWarn("-------- onReceivedError ----------");
            super.onReceivedError(view, errorCode, description, failingUrl);
            onReceiveError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * 设置当前页面的title
     */
    public void setPageTitle(String pageTitle) {
        titleBar.setTitleText(pageTitle);
    }

    /**
     * 设置安卓物理回退键和左上角的回退键的行为
     */
    public void setBackBehavior(int behavior) {
        // 0 restores in-page back and 1 makes the back keys close the screen; any other value
        // leaves the setting unchanged.
        switch(behavior) {
            case 0: // go back in page
                canGoBackInPage = true;
            break;
            case 1: // go back in activity
                canGoBackInPage = false;
            break;
            default :
            break;
        }
    }
}
