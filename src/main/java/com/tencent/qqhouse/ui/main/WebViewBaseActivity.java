/*
 * Hosts an AbsWebView under a title bar and a loading view, and drives that loading view from page
 * events through a message handler. onCreate runs a fixed order: find the views, read the url and
 * options from the intent extras, build the web helpers, attach listeners and clients, then load
 * the page. Subclasses override these steps to add behavior. The page callbacks onPageStarted,
 * onPageFinished and onReceivedError share the goingBack and loadFailed flags to decide which of
 * messages 0, 1 or 3 reach handleMessage, which switches the loading view state and WebView
 * visibility. Back presses either walk the web history or close the activity, depending on
 * useWebHistory.
 */
package com.tencent.qqhouse.ui.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.AbsWebView;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.ToastManager;
import com.tencent.qqhouse.ui.view.webview.WebChromeHelper;
import com.tencent.qqhouse.ui.view.webview.WebViewClientHelper;
import com.tencent.qqhouse.ui.view.webview.WebViewHelper;
import com.tencent.qqhouse.utils.CityHelper;
import com.tencent.qqhouse.utils.DebugLog;
import com.tencent.qqhouse.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 基准WebView
 */
public class WebViewBaseActivity extends BaseActivity {

    /** 微信的Scheme */
    private static final String[] WX_SCHEMES = new String[] {"weixin", ""};

    /** WebView */
    protected AbsWebView webView;

    /** TitleBar */
    protected HouseTitleBar titleBar;

    /** 页面链接 */
    protected String url;

    /** 访问 url 的cookie是否需要同步 */
    private boolean needSyncCookies = false;

    /** titleBar是否要显示 */
    protected boolean titleBarEnabled = true;

    /** 定义后退的模式 */
    protected boolean useWebHistory = true;

    /** 当前city */
    protected City city;

    /** 是否正在网页中向后返回中 */
    protected boolean goingBack;

    /** 加载是否失败 */
    protected boolean loadFailed;

    protected WebChromeHelper webChromeHelper;

    protected WebViewClientHelper webViewClientHelper;

    /**
     * Built in initHelpers and also handed to the WebViewClientImpl, so both work on the same
     * WebView.
     */
    protected WebViewHelper webViewHelper;

    /**
     * Found in initViews; handleMessage uses it without a null check, so no message may be handled
     * before initViews has run.
     */
    private LoadingView loadingView;

    /**
     * handler to handle message
     */
    protected WeakHandler messageHandler;

    public WebViewBaseActivity() {
        // The handler is created in the constructor, so it already exists before onCreate or any
        // page callback posts to it.
        messageHandler = new WeakHandler(new MessageCallback(this));
    }

    /**
     * Maps message codes to loading view states. Codes 0 and 2 show state 3, code 1 sets state 0
     * and hides the view, and code 3 shows state 2 with a toast. Any other code is ignored.
     */
    protected void handleMessage(Message msg) {
        switch (msg.what) {

            // 页面开始加载
            case 0:
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setState(3);
                break;

            // 页面加载完成
            case 1:
                loadingView.setState(0);
                loadingView.setVisibility(View.GONE);
                // In this class the WebView is hidden only by code 3, so this brings it back when
                // a page succeeds after an earlier failure.
                if (webView != null && webView.getVisibility() == View.GONE) {
                    webView.setVisibility(View.VISIBLE);
                }
                break;

            // Same effect as code 0, but nothing in this class sends code 2.
            case 2:
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setState(3);
                break;

            // 页面加载失败
            case 3:
                loadingView.setState(2);
                loadingView.setVisibility(View.VISIBLE);

                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }

                // The no-network toast is shown for every error message, whatever errorCode the
                // WebView reported.
                String noneNetkMsg = this.getString(R.string.string_http_data_nonet);
                ToastManager.getInstance().showToast(noneNetkMsg);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must hold the three ids that initViews looks up, or the casts there get null
        // views.
        setContentView(R.layout.activity_base_webview);

        // initViews must come first because parseIntent may set the title on titleBar. initHelpers
        // needs webView, initListeners installs the helpers, and loadPage runs last.
        initViews();
        parseIntent(getIntent());
        initHelpers();
        initListeners();

        loadPage();
    }

    protected void initViews() {
        webView = (AbsWebView) this.findViewById(R.id.house_webView);
        titleBar = (HouseTitleBar) this.findViewById(R.id.house_title_bar);
        loadingView = (LoadingView) this.findViewById(R.id.loading_layout);
    }

    /**
     * With no extras, url stays null and loadPage only logs an error. The title bar text is
     * changed only when the title extra is non-empty.
     */
    protected void parseIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            url = extras.getString("");
            needSyncCookies = extras.getBoolean("", false);
            String title = extras.getString("");

            if (!TextUtils.isEmpty(title)) {
                titleBar.setTitleText(title);
            }
        }
    }

    protected void initHelpers() {
        webViewHelper = new WebViewHelper(this, webView);
        webChromeHelper = new WebChromeHelper(this);
        // Both clients are created here but only take effect once initListeners installs them on
        // the WebView.
        webViewClientHelper = new WebViewClientImpl(this, webViewHelper);
    }

    protected void initListeners() {
        titleBar.setBackClickListener(new BackClickListener(this));
        loadingView.setRetryButtonClickedListener(new RetryClickListener(this));

        // Subclasses call super first and then replace the chrome client set here.
        webView.setWebViewClient(webViewClientHelper);
        webView.setWebChromeClient(webChromeHelper);
    }

    protected void loadPage() {
        // The city is read before prepareUrl so a subclass can use it when it rewrites url.
        city = CityHelper.getCurrentCity();
        prepareUrl();

        if (needSyncCookies) {
            // The login cookies are synced before loadUrl is called below.
            webView.syncLoginCookies();
        }

        if (!TextUtils.isEmpty(url)) {
            Map<String, String> map = new HashMap<String, String>();
            /**
             * HTTP referer header. If set, the client should include the given
             * url in the HTTP referer header.
             */
            map.put("Referer", "");
            webView.loadUrl(url, map);
        } else {
            DebugLog.log("ERROR: H5 URL is empty!");
        }
        DebugLog.log("" + url);
    }

    protected void prepareUrl() {
    }

    /**
     * finish comes first, then the exit animation is overridden for this close.
     */
    protected void closeActivity() {
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    /**
     * With useWebHistory false, the activity closes at once. Otherwise, if the WebView can go
     * back, the current load is stopped, the view goes back one page, goingBack is set so the page
     * callbacks skip the loading view, and a left close button appears so the user can leave
     * without walking the whole history.
     */
    protected void handleBack() {
        if (!useWebHistory) {
            closeActivity();
            return;
        }

        if (webView != null && webView.canGoBack()) {
            webView.stopLoading();
            webView.goBack();
            goingBack = true;

            titleBar.setLeftCloseVisible(true);
            titleBar.setLeftCloseListener(new LeftCloseListener(this));
        } else {
            closeActivity();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
        return;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy. The field is nulled so the null
        // checks in handleMessage skip it afterwards. Any exception is caught so that
        // super.onDestroy still runs.
        try {
            if (webView != null) {
                ViewGroup v = (ViewGroup) webView.getParent();
                if (v != null) {
                    v.removeView(webView);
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

    /**
     * Takes one of three routes: the first prefix opens the dialer, a WeChat scheme is sent out as
     * ACTION_VIEW, and anything else loads in the same view. It returns true on every route, so
     * the WebView never handles navigation itself. A missing handler app is logged, not thrown.
     */
    protected boolean shouldOverrideUrl(WebView view, String url) {
        if (StringUtils.startsWith(url, "")) {
            // open the dialer
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                DebugLog.log("===== ERROR: WebViewBaseActivity ActivityNotFoundException !!!   =====");
            }
        }

        else if (matchesWeixinScheme(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                DebugLog.log("===== ERROR: WebViewBaseActivity ActivityNotFoundException !!!   =====");
            }
        } else {
            view.loadUrl(url);
        }
        return true;
    }

    /**
     * Returns true on the first scheme in WX_SCHEMES that prefixes url. url must be non-null,
     * because startsWith is called on it.
     */
    private boolean matchesWeixinScheme(String url) {
        boolean flag = false;
        for (String scheme : WX_SCHEMES) {
            if (url.startsWith(scheme)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        // While a load has failed, the loading view keeps its error state and is not switched back
        // to loading.
        if (loadFailed) {
            return;
        }

        if (!goingBack) {
            // 后退操作不出发
            messageHandler.sendEmptyMessage(0);
        }
    }

    protected void onPageFinished(WebView view, String url) {
        if (loadFailed) {
            // The failed page ends here and keeps its error; the next page loads as usual.
            loadFailed = false;
            return;
        }

        if (!goingBack) {
            // 后退完成时不处理加载状态
            messageHandler.sendEmptyMessageDelayed(1, 300L);
        }

        // goingBack is cleared once the back page finishes, so the next forward load shows the
        // loading view again.
        if (goingBack) {
            goingBack = false;
        }
    }

    /**
     * errorCode, description and failingUrl are ignored. The flag makes the failing page's start
     * and finish callbacks leave the error view alone.
     */
    protected void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        loadFailed = true;
        messageHandler.sendEmptyMessage(3);
    }

    public void setTitleText(String title) {
        titleBar.setTitleText(title);
    }

    public void setTitleBarEnabled(boolean enable) {
        this.titleBarEnabled = enable;
    }

    /**
     * Mode 0 walks the web history on back, mode 1 closes directly, and any other value leaves the
     * current mode unchanged.
     */
    public void setBackMode(int mode) {
        switch (mode) {
            case 0: {
                useWebHistory = true;
            }
                break;

            case 1: {
                useWebHistory = false;
            }
                break;
            default:
                break;
        }
    }

    public boolean isGoingBack() {
        return goingBack;
    }

    public void setGoingBack(boolean goingBack) {
        this.goingBack = goingBack;
    }
}
