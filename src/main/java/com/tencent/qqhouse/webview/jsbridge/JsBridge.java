/*
 * The methods a page can call through the URL bridge in BaseWebViewClient; each one is marked
 * @JavascriptInterface, which the bridge checks before calling. Most of them type-check the
 * hosting activity against the web-view activity classes and forward to those activities. The
 * location methods read the shared LocationManageUtil instance. The showAlert overloads show a
 * toast and echo their second argument, one overload for each argument type the bridge can map.
 */
package com.tencent.qqhouse.webview.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.LocationManageUtil;
import com.tencent.qqhouse.webview.ui.WebViewBaseActivity;
import com.tencent.qqhouse.webview.ui.WebViewSharedActivity;
import com.tencent.qqhouse.webview.ui.WebViewTestActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description web与java交互的桥梁
 * 
 */
public class JsBridge {

    protected Activity activity;

    protected WebView webView;

    public JsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * 设置版面的标题
     * <pre>
     * 只有带@JavascriptInterface标记的方法才会对web公开使用，
     * 所以这里加入了JavascriptInterface标记，否则js不会成功调用
     * </pre>
     * 
     * @param title 标题名称
     */
    @JavascriptInterface
    public void setTitle(String title) {
        ((WebViewBaseActivity) activity).setPageTitle(title);
    }

    /**
     * 设置界面头的shareButton是否隐藏
     * 
     * @param shareEnable true显示，false隐藏
     */
    @JavascriptInterface
    public void setActionButton(boolean shareEnable) {
        // The two checks are independent, so an activity of both types gets both calls and any
        // other activity gets none. On the test activity, the same flag controls the title bar
        // instead.
        if (activity instanceof WebViewSharedActivity) {
            WebViewSharedActivity mActivity = (WebViewSharedActivity) activity;
            mActivity.setShareEnabled(shareEnable);
        }
        if (activity instanceof WebViewTestActivity) {
            WebViewTestActivity webViewTestActivity = (WebViewTestActivity) activity;
            webViewTestActivity.setTitleBarVisible(shareEnable);
        }
    }

    /**
     * 设置用于分享给朋友的参数
     * 
     * @param imageUrl 图片路径
     * @param title 标题内容
     * @param summer 概要介绍
     * @param url 分享之后的跳转路径
     */
    @JavascriptInterface
    public void setShareParams(String imageUrl, String title, String summer, String url) {
        // The argument order changes here: the page sends the image first, while both activities
        // take title, summary, image and then url.
        if (activity instanceof WebViewSharedActivity) {
            WebViewSharedActivity mActivity = (WebViewSharedActivity) activity;
            mActivity.setShareContent(title, summer, imageUrl, url);
        }
        if (activity instanceof WebViewTestActivity) {
            WebViewTestActivity webViewTestActivity = (WebViewTestActivity) activity;
            webViewTestActivity.showShareInfo(title, summer, imageUrl, url);
        }
    }

    /**
     * 设置界面头部返回按钮的行为
     * 
     * @param value 返回按钮的类型
     */
    @JavascriptInterface
    public void setNavigationBackType(int value) {
        // The checks are independent, so an activity that matches both types receives the value
        // twice.
        if (activity instanceof WebViewBaseActivity) {
            WebViewBaseActivity baseActivity = (WebViewBaseActivity) activity;
            baseActivity.setBackBehavior(value);
        }
        if (activity instanceof WebViewTestActivity) {
            WebViewTestActivity testActivity = (WebViewTestActivity) activity;
            testActivity.setBackBehavior(value);
        }
    }

    /**
     * 判断用户手机的地理位置开启状态
     * 
     * @return String[]
     *          固定返回{"1"}
     */
    @JavascriptInterface
    public String[] getLocationServiceStatus() {
        // Always reports "1" without checking any device setting.
        return new String[] { String.valueOf(1) };
    }

    /**
     * 获取用户手机地理位置服务提供的坐标，返回{error,lat, lng}
     * error
     * 0 = 成功
     * -1 = 无坐标
     * 
     * @return String[]
     *          返回一个字符串对象String[3] error, lat, lng
     */
    @JavascriptInterface
    public String[] getGPSLocation() {
        double lng = LocationManageUtil.getInstance().getLongitude();
        double lat = LocationManageUtil.getInstance().getLatitude();
        // A coordinate of exactly 0 counts as no fix, so a latitude of 0 on the equator also
        // returns -1.
        if (lng != 0 && lat != 0) {
            return new String[] { "0", String.valueOf(lat), String.valueOf(lng) };
        } else {
            return new String[] { "-1", "", "" };
        }
    }

    /**
     * 测试js调用java所用
     */
    @JavascriptInterface
    public void showAlert(String msg) {
        TipsToast.getInstance().showSuccess(msg);
    }

    /**
     * The bridge maps a "number" argument to int, so this overload matches the types [string,
     * number].
     */
    @JavascriptInterface
    public int showAlert(String msg, int i) {
        TipsToast.getInstance().showSuccess(msg);
        return i;
    }

    /**
     * Matches the types [string, string].
     */
    @JavascriptInterface
    public String showAlert(String msg, String str) {
        TipsToast.getInstance().showSuccess(msg);
        return str;
    }

    /**
     * Matches an "object" argument that is a JSON array. An element that is not an int stays 0
     * once its exception has been printed.
     */
    @JavascriptInterface
    public int[] showAlert(String msg, JSONArray jArray) {
        TipsToast.getInstance().showSuccess(msg);
        int len = jArray.length();
        int[] array = new int[len];
        for (int i = 0; i < len; i++) {
            try {
                array[i] = jArray.getInt(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Matches an "object" argument that is a JSON object. It copies the top-level entries into a
     * map, and Gson later serializes that map as the result.
     */
    @JavascriptInterface
    public Map<Object, Object> showAlert(String msg, JSONObject jobject) {
        TipsToast.getInstance().showSuccess(msg);
        Map<Object, Object> map = new HashMap<Object, Object>();
        Iterator<String> it = jobject.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                map.put(key, jobject.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

}
