package com.tencent.qqhouse.ui.main;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.listener.StringSelectListener;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.ShareDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.StringUtils;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 获取Q币页面
 */
public class GetQBActivity extends BaseActivity {

    /**
     * Message codes for the handler: failure shows the overlay's error state and hides the web
     * view, start shows the overlay over a visible web view, and finish hides the overlay.
     */
    private static final int LOAD_URL_FAILED = 2;
    private static final int LOAD_URL_START = 1001;
    private static final int LOAD_URL_FINISHED = 1002;

    private Button backButton;
    private Button helpButton;
    private LoadingView loadingView;
    private ShareDialog shareDialog;
    private TextView titleView;
    private WebView webView;

    private WebSettings webSettings;
    /**
     * First page loaded; handleBack closes the activity when the current URL equals it, ignoring
     * case.
     */
    private String entryUrl = HouseRequestBuilder.getCoinsuiUrl();

    /**
     * Loaded by the help button; while a finished page's URL starts with it the help button is
     * hidden, and handleBack steps back past every history entry equal to it.
     */
    private final String helpUrl = HouseRequestBuilder.getIntroUrl();
    /**
     * Filled from the share link's query parameters and read later when the user picks a target in
     * the dialog, so they hold the most recent request's values (null for a missing parameter).
     */
    private String shareContent;
    private String shareLogo;
    private String shareTitle;
    private String shareUrl;
    /**
     * Set by onReceivedError for non-custom URLs; while true, start and finish messages are not
     * sent, so the error view stays up. Only the retry button clears it.
     */
    private boolean loadFailed;
    /**
     * Used as the login request code and compared with resultCode in onActivityResult; since
     * RESULT_CANCELED is also 0, a cancelled login is ignored.
     */
    private final int defaultCode = 0;

    /**
     * Every message is sent with sendEmptyMessage from the WebViewClient; the callback returns
     * true for all codes, and unknown codes change nothing.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_URL_FAILED:
                    loadingView.setState(2);
                    loadingView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    break;
                case LOAD_URL_START:
                    loadingView.setState(3);
                    loadingView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    break;
                case LOAD_URL_FINISHED:
                    loadingView.setState(4);
                    loadingView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before bindListeners, which attaches to the views it finds, and
        // loadPage runs last so the clients are installed before the first load reports its
        // progress.
        setContentView(R.layout.activity_get_qb);
        initViews();
        bindListeners();
        loadPage();
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        loadingView = (LoadingView) findViewById(R.id.loading_layout);

        helpButton = (Button) findViewById(R.id.btn_help);
        helpButton.setVisibility(View.VISIBLE);

        // Created once and reused for each share request from the page.
        shareDialog = new ShareDialog(this, 0);
        titleView = (TextView) findViewById(R.id.txt_title_bar);

        webView = (WebView) findViewById(R.id.webview);
        webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        // Needed because results are handed back to the page by loading "javascript:" URLs.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        // 移除系统注入的 JS 接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads in the same WebView, adding a history entry that handleBack later counts.
                webView.loadUrl(helpUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title bar follows the page title, except when the page reports this
                // not-found title; the previous title then stays.
                if (!"找不到网页".equals(title)) {
                    titleView.setText(title);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Branches are tested in order and the first matching prefix wins; after any
                // branch the method still falls through to the default return.
                if (StringUtils.startsWithIgnoreCase(url, "qqhouse://h5?act=login")) {
                    /** 跳转登录页面 **/
                    startLoginActivity(defaultCode);

                } else if (StringUtils.startsWithIgnoreCase(url, "qqhouse://h5?act=shareactivity")) {
                    Uri uri = Uri.parse(url);
                    /** 分享调用 **/
                    shareTitle = uri.getQueryParameter("title");
                    shareLogo = uri.getQueryParameter("logo");
                    shareContent = uri.getQueryParameter("content");
                    shareUrl = uri.getQueryParameter("url");
                    shareDialog.show();
                } else if (StringUtils.startsWithIgnoreCase(url, "qqhouse://h5?act=deviceparams")) {
                    /** 获取当前设备信息 **/
                    Uri uri = Uri.parse(url);
                    String callBack = uri.getQueryParameter("callback");
                    // The name is spliced into a "javascript:" URL, so only plain or dotted
                    // identifiers such as "app.onParams" are called; anything else gets no reply.
                    if (isCallbackName(callBack)) {
                        // buildUaParams output is placed unquoted as the argument, so it is passed
                        // to the page as a JavaScript expression.
                        webView.loadUrl("javascript:" + callBack + "(" + DeviceInfoUtils.buildUaParams() + ")");
                    }
                } else if (StringUtils.startsWithIgnoreCase(url, "qqhouse://h5?act=authtoken")) {
                    Uri uri = Uri.parse(url);
                    String token = uri.getQueryParameter("token");
                    String callBack = uri.getQueryParameter("callback");
                    // Turns spaces back into '+', so a token whose plus signs arrived as spaces
                    // decrypts the same.
                    token = token.replace(" ", "+");
                    try {
                        // token 解密后以 | 分隔：标识|时间|密钥，需把时间+1后重新加密返回给前端
                        String tokenStr = StringUtils.rc4Crypt(token, "DECODE", "YOUR_TOKEN_KEY_PLACEHOLDER", 0);
                        // The decrypted text needs at least three '|'-separated parts with
                        // "qqhouse" first, ignoring case. Example: "qqhouse|100|k" gives time 101,
                        // and "qqhouse|101|k" is encrypted with key k and returned. Any exception,
                        // such as a non-numeric time, is only printed and the page gets no
                        // callback.
                        String[] result = tokenStr.split("\\|");
                        if (result[0].equalsIgnoreCase("qqhouse") && isCallbackName(callBack)) {
                            long time = Long.valueOf(result[1]);
                            time++;
                            String lskey = result[2];
                            // 使用 lskey 作为加密密钥
                            String retToken = StringUtils.rc4Crypt("qqhouse|" + time + "|" + lskey, "ENCODE", lskey, 0);
                            // The token is wrapped in single quotes so the callback receives it as
                            // a string.
                            webView.loadUrl("javascript:" + callBack + "('" + retToken + "')");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (StringUtils.startsWithIgnoreCase(url, "qqhouse://h5?act=download")) {
                    Uri uri = Uri.parse(url);
                    String downloadUrl = uri.getQueryParameter("url");
                    // A missing or empty url shows an error toast; otherwise an ACTION_VIEW intent
                    // lets the system pick an app, and if none can handle it the recommend tip is
                    // shown instead.
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(downloadUrl));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e1) {
                            e1.printStackTrace();
                            TipsToast.getInstance().showSuccess(getString(R.string.app_recomend_tip));
                        }
                    } else {
                        TipsToast.getInstance().showError(getString(R.string.msg_download_url_empty));
                    }
                }
                // The default WebViewClient returns false, so the WebView still tries to load
                // custom links; their errors are filtered out in onReceivedError.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // After a failure, start messages are held back until retry clears the flag.
                if (!loadFailed) {
                    handler.sendEmptyMessage(LOAD_URL_START);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!loadFailed) {
                    handler.sendEmptyMessage(LOAD_URL_FINISHED);
                }
                // Checked on every finish, even after a failure, so the help button is hidden
                // exactly while a help page is shown.
                if (StringUtils.startsWithIgnoreCase(url, helpUrl)) {
                    helpButton.setVisibility(View.GONE);
                } else {
                    helpButton.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Errors for the app's own scheme come from the custom links handled above and
                // must not replace the page with the error view.
                if (!StringUtils.startsWithIgnoreCase(failingUrl, "qqhouse")) {
                    handler.sendEmptyMessage(LOAD_URL_FAILED);
                    loadFailed = true;
                }
            }

        });

        shareDialog.setShareListener(new StringSelectListener() {

            @Override
            public void onSelected(String str) {
                startShareActivity(str, shareTitle, shareContent, shareLogo, shareUrl);
            }
        });

        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cookies are rewritten before reloading in case login state changed; clearing the
                // flag lets the reload's start and finish messages through again.
                syncLoginCookies();
                webView.reload();
                loadFailed = false;
            }
        });
    }

    private void loadPage() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The device id cookie is written on every load, even when no user is logged in.
        cookieManager.setCookie(".portal.example", "h_uid=" + DevicePrefs.getHuid());
        CookieSyncManager.createInstance(AppManager.getInstance().getContext());
        CookieSyncManager.getInstance().sync();
        syncLoginCookies();

        Map<String, String> headers = new HashMap<String, String>();
        // This Referer header goes only with the first load; later loads of the entry or help page
        // send no extra headers.
        headers.put("Referer", "http://app.portal.example/referer/");
        webView.loadUrl(entryUrl, headers);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request is handled: RESULT_OK reloads the entry page with fresh cookies
        // and reports the event, while cancel (0) and other codes do nothing.
        if (requestCode == defaultCode && resultCode != defaultCode) {
            if (resultCode == RESULT_OK) {
                syncLoginCookies();
                webView.loadUrl(entryUrl);
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "getQbi_signinsuccess_clicknum",
                        BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            }
        }
    }

    private void startLoginActivity(int requestCode) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivityForResult(loginIntent, requestCode);
        // The login screen slides in from the bottom.
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void closeActivity() {
        finish();
        // Applied after finish so it animates the closing of this screen.
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    private void syncLoginCookies() {
        // With no cached user nothing is written, so the page stays logged out.
        if (UserInfoCache.getInstance().getUserInfo() != null) {
            CookieSyncManager.createInstance(AppManager.getInstance().getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The uin is zero-padded to ten digits with an "o" prefix, e.g. 12345 becomes
            // "o0000012345", and is used for both luin and uin.
            String oUin = "o" + String.format(Locale.US, "%010d", Long.parseLong(UserInfoCache.getInstance().getUserInfo().getUin()));
            cookieManager.setCookie(".portal.example", "lskey=" + UserInfoCache.getInstance().getUserInfo().getLskey() + ";");
            cookieManager.setCookie(".portal.example", "luin=" + oUin + ";");
            cookieManager.setCookie(".portal.example", "skey=" + UserInfoCache.getInstance().getUserInfo().getSkey() + ";");
            cookieManager.setCookie(".portal.example", "uin=" + oUin + ";");
            // All four cookies go to the same domain as the device id cookie in loadPage.
            CookieSyncManager.getInstance().sync();
        }
    }

    private void startShareActivity(String shareType, String shareTitle, String shareContent, String shareLogo, String shareUrl) {

        Intent shareIntent = new Intent(this, WXEntryActivity.class);
        // shareType is the string picked in the share dialog; the share activity reads these
        // extras by these keys.
        shareIntent.putExtra("share_type", shareType);
        shareIntent.putExtra("share_title", shareTitle);
        shareIntent.putExtra("share_summary", shareContent);
        shareIntent.putExtra("share_img_url", shareLogo);
        shareIntent.putExtra("share_url", shareUrl);
        startActivity(shareIntent);
    }

    private static boolean isCallbackName(String name) {
        // Accepts names such as "cb" or "$.x_1" and rejects "a()" or "a;b"; null returns false.
        return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    private void handleBack() {
        // Back order: no URL or the entry page closes the screen; a help page jumps back past all
        // help entries; otherwise go back in history, or close if there is none.
        if (TextUtils.isEmpty(webView.getUrl())) {
            closeActivity();
        } else if (webView.getUrl().equalsIgnoreCase(entryUrl)) {
            closeActivity();
        } else if (webView.getUrl().equalsIgnoreCase(helpUrl)) {
            // Counts every history entry equal to the help URL. Example: entry, help, help gives a
            // count of 2, and goBackOrForward(-2) lands on the entry page.
            int helpCount = 0;
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            for (int i = webBackForwardList.getSize() - 1; i >= 0; i--) {
                if (webBackForwardList.getItemAtIndex(i) != null && webBackForwardList.getItemAtIndex(i).getUrl().equalsIgnoreCase(helpUrl)) {
                    helpCount++;
                }
            }
            webView.goBackOrForward(-helpCount);

        } else if (webView.canGoBack()) {
            // Stops the current load before stepping back.
            webView.stopLoading();
            webView.goBack();
        } else {
            closeActivity();
        }
    }
}
