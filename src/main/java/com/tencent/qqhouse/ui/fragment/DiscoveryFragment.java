/*
 * Shows the discovery tab as a web page for the current city inside an AbsWebView and reloads it
 * whenever a city-switch broadcast arrives. Links that lead away from the discover page open in
 * DiscoverySharedActivity instead of loading in place. The WebViewClient callbacks only post
 * message codes to handler, which switches the loading view and web view between the loading,
 * shown and error states. The pageError flag, shared by those callbacks, keeps a failed load from
 * being cleared by the finished message that follows it.
 */
package com.tencent.qqhouse.ui.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.managers.localBoradcastManagers.CitySwitchLocalBroadcastManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DefaultCityUtil;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.StringUtils;
import com.tencent.qqhouse.webview.AbsWebView;
import com.tencent.qqhouse.webview.ui.DiscoverySharedActivity;

import java.util.HashMap;
import java.util.Map;

public class DiscoveryFragment extends BaseFragment {
    // handler message codes
    private static final int WEBVIEW_PAGESTART = 256;
    private static final int WEBVIEW_PAGEFINISHED = 257;
    private static final int WEBVIEW_PAGEERR = 258;
    
    private HouseTitleBar titleBar;
    private LoadingView loadingView;
    private AbsWebView webView;
    /**
     * Last URL built by resolveUrl. It is kept so the retry button can load it when the web view
     * has no URL yet.
     */
    private String url;
    /**
     * Cleared at each page start and set on error. onPageFinished checks it so a page that failed
     * keeps its error screen.
     */
    private boolean pageError;
    private CitySwitchLocalBroadcastManager.CitySwitchBroadcastReceiver citySwitchReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void initViews() {
        webView = (AbsWebView) findView(R.id.house_webView);
        titleBar = (HouseTitleBar) findView(R.id.house_title_bar);
        loadingView = (LoadingView) findView(R.id.loading_layout);
        titleBar.setLeftLayoutVisible(false);
        titleBar.setTitleText(getResources().getString(R.string.navi_discover));
        webView.setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void initListeners() {
        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the first load failed before the web view recorded a URL, reload would have
                // nothing to repeat, so the stored url is loaded directly. Otherwise the current
                // page is reloaded.
                if (TextUtils.isEmpty(webView.getUrl()) && !TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                } else {
                    webView.reload();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = true;
                // Case-insensitive prefix match against the server root plus the discover path.
                // The root comes from system property qqhouse.server.root, or a built-in default
                // when unset. Matching URLs go to super so the web view loads them itself.
                if (StringUtils.startsWithIgnoreCase(url, System.getProperty("qqhouse.server.root", "http://m.housing.example")
                        + "/index.php?mod=appkft&act=discover")) {
                    ret = super.shouldOverrideUrlLoading(view, url);
                } else {
                    // pages outside the discover page open in their own activity
                    DiscoverySharedActivity.startWithUrl(getActivity(), url, 1);
                }
                // True tells the web view not to load the URL, because the activity has taken it
                // over.
                return ret;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageError = false;
                handler.sendEmptyMessage(WEBVIEW_PAGESTART);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!pageError) {
                    // The loading view is hidden 300 ms later. This is skipped after an error so
                    // the state set by WEBVIEW_PAGEERR stays shown.
                    handler.sendEmptyMessageDelayed(WEBVIEW_PAGEFINISHED, 300L);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                pageError = true;
                handler.sendEmptyMessage(WEBVIEW_PAGEERR);
            }
        });
        // Registered once per instance, because initListeners only runs when rootView is first
        // built, and released in onDestroy.
        citySwitchReceiver = new CitySwitchLocalBroadcastManager.CitySwitchBroadcastReceiver() {
            @Override
            protected void onCitySwitched(City city) {
                loadCityPage(city);
            }
        };
        CitySwitchLocalBroadcastManager.getInstance().registerReceiver(citySwitchReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in initListeners, so a destroyed fragment is no longer
        // registered for city switches.
        CitySwitchLocalBroadcastManager.getInstance().unregisterReceiver(citySwitchReceiver);
    }

    @Override
    protected void initData() {
        loadCityPage(DataCache.getCurrentCity());
    }

    private void resolveUrl(City city) {
        // A null city, for example when no current city is cached, falls back to the id of the
        // default city.
        String cityId = city != null ? city.getCityid() : DefaultCityUtil.createDefaultCity().getCityid();
        url = HouseRequestBuilder.getDiscoverUrl(cityId);
    }

    private void loadCityPage(City city) {
        resolveUrl(city);
        // An empty URL loads nothing and leaves whatever page was showing; the URL is logged
        // either way.
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            // Each load for a city sends this Referer header with the request.
            extraHeaders.put("Referer", "http://kft.housing.example/appkft/");
            webView.loadUrl(url, extraHeaders);
        } else {
            LogUtils.logVerbose("ERROR: H5 URL is empty!");
        }
        LogUtils.logVerbose("H5--->" + url);
    }
    
    protected WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WEBVIEW_PAGESTART:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    break;
                case WEBVIEW_PAGEFINISHED:
                    loadingView.setState(0);
                    loadingView.setVisibility(View.GONE);
                    // Only the error case below hides the web view, so this brings it back after a
                    // successful retry.
                    if (webView != null && webView.getVisibility() == View.GONE) {
                        webView.setVisibility(View.VISIBLE);
                    }
                    break;
                case WEBVIEW_PAGEERR:
                    loadingView.setState(2);
                    loadingView.setVisibility(View.VISIBLE);
                    if (webView != null) {
                        webView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

}
