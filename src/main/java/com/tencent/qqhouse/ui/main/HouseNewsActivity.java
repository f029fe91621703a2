/*
 * Shows one news page in a WebView with a title bar, a load progress bar and a share menu. Callers
 * open it through start or an Intent carrying news_url, with optional is_house, news_summary,
 * news_title and can_show_share extras; a blank news_url closes it at once. initData sets up the
 * WebView, sets cookies only when a title extra is present, and loads the URL with a Referer
 * header. The share dialog passes each choice either to WXEntryActivity with the current page URL
 * or, for SHARE_TO_IM, to IMShareDialogActivity with the original news URL.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.model.data.JsonH5Message;
import com.tencent.qqhouse.im.model.data.JsonMessage;
import com.tencent.qqhouse.im.ui.IMShareDialogActivity;
import com.tencent.qqhouse.listener.StringSelectListener;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.ShareDialog;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

public class HouseNewsActivity extends BaseActivity {

    private Button backButton;
    private Button shareButton;
    private TextView titleView;
    private WebView webView;
    private WebSettings webSettings;
    private String newsUrl;
    private ShareDialog shareDialog;
    private String shareSummary;
    private ProgressBar progressBar;

    /**
     * Always sets is_house to true, so pages opened this way show the latest-news title unless
     * news_title overrides it.
     */
    public static void start(Context context, String news, String summary) {
        Intent intent = new Intent(context, HouseNewsActivity.class);
        intent.putExtra("news_url", news);
        intent.putExtra("is_house", true);
        intent.putExtra("news_summary", summary);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_news);
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        shareButton = (Button) findViewById(R.id.btn_share);
        titleView = (TextView) findViewById(R.id.txt_title_bar);
        webView = (WebView) findViewById(R.id.webview_house_news);
        webSettings = webView.getSettings();
        shareDialog = new ShareDialog(this, 2);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.show();
            }
        });

        shareDialog.setShareListener(new StringSelectListener() {
            @Override
            public void onSelected(String type) {
                // Every external target gets the same title, summary and logo, plus
                // webView.getUrl(), so a page reached by navigating inside the WebView is the one
                // that gets shared.
                String title = getString(R.string.best_recomend);
                if ("QQZONE".equals(type)) {
                    openShareEntry("QQZONE", title, shareSummary,
                            "http://img.example/house/logo_new.png", webView.getUrl());
                } else if ("WEIXIN".equals(type)) {
                    openShareEntry("WEIXIN", title, shareSummary,
                            "http://img.example/house/logo_new.png", webView.getUrl());
                } else if ("FRIENDS".equals(type)) {
                    openShareEntry("FRIENDS", title, shareSummary,
                            "http://img.example/house/logo_new.png", webView.getUrl());
                } else if ("QQ".equals(type)) {
                    openShareEntry("QQ", title, shareSummary,
                            "http://img.example/house/logo_new.png", webView.getUrl());
                } else if ("SHARE_TO_IM".equals(type)) {
                    // The SHARE_TO_IM choice records a click event, then sends newsUrl, the page
                    // first loaded rather than the current WebView URL, as an H5 message of type
                    // 1.
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housedynamic_liaotianshare_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    JsonH5Message content = new JsonH5Message();
                    content.setTitle(shareSummary);
                    content.setPic("http://img.example/house/logo_192x134.png");
                    content.setUrl(newsUrl);

                    JsonMessage message = new JsonMessage();
                    message.setType(1);
                    message.setH5Data(content);

                    IMShareDialogActivity.startWithMessage(HouseNewsActivity.this, message);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden only at exactly 100 and shown for every other value, so each
                // new load brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }

        });
    }

    /**
     * Sets an h_uid device cookie on a fixed domain and, for a logged-in user, that user's cookie
     * string for the given url, then syncs the cookie store; the result is always true.
     */
    private boolean setCookies(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookieStr = "h_uid=" + DevicePrefs.getHuid();
        cookieManager.setCookie("site.example", cookieStr);
        if (UserInfoCache.getInstance().getUserInfo() != null) {
            cookieManager.setCookie(url, UserInfoCache.getInstance().getUserInfo().creatCookieStr());
        }
        CookieSyncManager.createInstance(AppManager.getInstance().getContext());
        CookieSyncManager.getInstance().sync();
        return true;
    }

    private void initData() {
        newsUrl = getIntent().getStringExtra("news_url");
        if (TextUtils.isEmpty(newsUrl)) {
            // Without a URL the activity closes, and return keeps the rest of setup from running
            // on a null URL.
            finish();
            return;
        }
        boolean isHouse = getIntent().getBooleanExtra("is_house", false);
        shareSummary = getIntent().getStringExtra("news_summary");
        String title = getIntent().getStringExtra("news_title");
        // is_house defaults to false, which picks the message-detail title; a non-empty news_title
        // replaces either one.
        if (isHouse) {
            titleView.setText(R.string.title_latest_news);
        } else {
            titleView.setText(R.string.title_message_detail);
        }
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is on, and these named bridge objects are removed from the page's reach
        // before anything loads.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Cookies are set only in this branch, so a start() call, which passes no title, loads the
        // page without them.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            setCookies(newsUrl);
        }
        // Set before loadUrl, so the first onPageFinished already decides whether the share button
        // shows.
        webView.setWebViewClient(new ShareButtonWebViewClient());
        Map<String, String> header = new HashMap<String, String>();
        header.put("Referer", "http://referer.example/app/");
        webView.loadUrl(newsUrl, header);
    }

    private void openShareEntry(String type, String title, String summary, String imgUrl, String shareUrl) {
        // Every non-SHARE_TO_IM target goes through WXEntryActivity, which receives the target as
        // share_type.
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.putExtra("share_type", type);
        intent.putExtra("share_title", title);
        intent.putExtra("share_summary", summary);
        intent.putExtra("share_img_url", imgUrl);
        intent.putExtra("share_url", shareUrl);
        startActivity(intent);
    }

    private class ShareButtonWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Read on every finished page; can_show_share defaults to true, so the button shows
            // unless the caller passes false.
            boolean isShareVisible = getIntent().getBooleanExtra("can_show_share", true);
            if (isShareVisible) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }
    }
}
