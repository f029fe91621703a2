package com.tencent.qqhouse.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.login.UserInfoCache;

import java.util.Locale;

/**
 * 所有WebView的基类
 */
public class AbsWebView extends WebView {
    private Context context;

    public AbsWebView(Context context) {
        super(context);
        this.context = context;
        this.initSettings();
    }

    public AbsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initSettings();
    }

    public AbsWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initSettings();
    }

    /**
     * @Description 初始化配置
     */
    @SuppressWarnings("deprecation")
    private void initSettings() {
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        requestFocus();
        requestFocusFromTouch();
        webSettings.setDomStorageEnabled(true);
        String userAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent + " QQHouse_For_ANDROID/3.6.5");
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibilityTraversal");
        removeJavascriptInterface("accessibility");

        if (this.isHtcDevice()) {
            setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        // 关闭部分设备硬件加速
        String[] model = new String[]{"MI 4LTE", "MI 4W", "MI 4C"};
        for (String s : model) {
            if (Build.MODEL.equalsIgnoreCase(s)) {
                setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(".qq.com", "h_uid=" + DevicePrefs.getHuid());
        CookieSyncManager.createInstance(AppManager.getInstance().getContext());
        CookieSyncManager.getInstance().sync();
    }

    private boolean isHtcDevice() {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        return manufacturer.contains("htc");
    }

    public final static void syncLoginCookies() {
        if (UserInfoCache.getInstance().getUserInfo() == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        java.util.Formatter formatter = new java.util.Formatter(Locale.US);
        long uin = Long.parseLong(UserInfoCache.getInstance().getUserInfo().getUin());
        String luin = "o" + formatter.format("%010d", uin).toString();
        cookieManager.setCookie(".qq.com", "lskey=" + UserInfoCache.getInstance().getUserInfo().getLskey() + ";");
        cookieManager.setCookie(".qq.com", "luin=" + luin + ";");
        cookieManager.setCookie(".qq.com", "skey=" + UserInfoCache.getInstance().getUserInfo().getSkey() + ";");
        cookieManager.setCookie(".qq.com", "uin=" + luin + ";");

        CookieSyncManager.createInstance(AppManager.getInstance().getContext());
        CookieSyncManager.getInstance().sync();
    }

}
