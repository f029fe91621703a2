/*
 * A WebViewClient that turns page loads of a special jsbridge URL into reflective calls on a
 * bridge object. onLoadResource picks out matching URLs, decodes the json query parameter and
 * hands it to invokeMethod. invokeMethod maps the declared JS types to Java parameter classes,
 * finds a public method with that name and signature on bridgeTarget, and calls it only if the
 * method carries @JavascriptInterface. The return value goes back to the page through a
 * JsCallback, or, when no function argument was sent, becomes a JSON code/result string; errors
 * become a code-500 string. onLoadResource ignores the string that invokeMethod returns.
 */
package com.tencent.qqhouse.webview.jsbridge;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.tencent.qqhouse.utils.LogUtils;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 封装了jsbridge拦截的基类，子类继承此类就拥有封装js调用的能力。
 */
public class BaseWebViewClient extends WebViewClient {

    private Object bridgeTarget;

    public BaseWebViewClient(Object bridgeTarget) {
        this.bridgeTarget = bridgeTarget;
    }

    /**
     * 用于拦截webview请求
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        LogUtils.logWarn("jsbridge", "onLoadResource---->url:" + url);
        // js调用java形式
        // jsbridge://get_with_json_data?json=
        if (url.startsWith("jsbridge://get_with_json_data")) {
            try {
                Uri uri = Uri.parse(url);
                // getQueryParameter already decodes the value once and decode runs a second pass,
                // so a literal '%' in the JSON only survives if the page encodes it twice. A
                // missing json parameter yields null, and decode then throws; the catch below
                // absorbs that.
                String jsonStr = URLDecoder.decode(uri.getQueryParameter("json"), "UTF-8");
                if (!TextUtils.isEmpty(jsonStr)) {
                    invokeMethod(view, jsonStr, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects a JSON object with the keys method, types, args and instanceName. types and args are
     * read by the same index, so their entries must line up.
     */
    public String invokeMethod(WebView view, String jsonStr, String url) {
        String result = null;
        try {
            LogUtils.logWarn("jsbridge", "call jsonStr:" + jsonStr);
            JsCallback callback = null;

            JSONObject jsObject = new JSONObject(jsonStr);

            String methodName = jsObject.getString("method");
            JSONArray jsTypeArray = jsObject.getJSONArray("types");
            JSONArray jsArgsArray = jsObject.getJSONArray("args");
            String instanceName = jsObject.getString("instanceName");

            int len = jsTypeArray.length();
            Class<?>[] paramClasses = new Class<?>[jsTypeArray.length()];
            Object[] params = new Object[len];

            // A number is read with getInt, so 2.7 arrives as 2. An object that is null, or
            // neither an array nor an object, leaves its class slot null and is dropped from the
            // call. A function argument is never passed to the method. Its int value becomes the
            // callback id, and if there are several, only the last one is kept.
            for (int i = 0; i < len; i++) {
                String type = jsTypeArray.optString(i);
                if ("string".equals(type)) {
                    paramClasses[i] = String.class;
                    params[i] = jsArgsArray.isNull(i) ? null : jsArgsArray.getString(i);
                } else if ("number".equals(type)) {
                    paramClasses[i] = int.class;
                    params[i] = jsArgsArray.getInt(i);
                } else if ("boolean".equals(type)) {
                    paramClasses[i] = boolean.class;
                    params[i] = jsArgsArray.getBoolean(i);
                } else if ("object".equals(type)) {
                    if (jsArgsArray.isNull(i)) {
                        params[i] = null;
                    } else if (jsArgsArray.get(i) instanceof JSONArray) {
                        params[i] = jsArgsArray.getJSONArray(i);
                        paramClasses[i] = JSONArray.class;
                    } else if (jsArgsArray.get(i) instanceof JSONObject) {
                        params[i] = jsArgsArray.getJSONObject(i);
                        paramClasses[i] = JSONObject.class;
                    }
                } else if ("function".equals(type)) {
                    // 回调参数
                    callback = new JsCallback(view, instanceName, jsArgsArray.getInt(i));
                }
            }
            // Compacts both arrays by dropping the slots that have no class. For example, types
            // [string, function, number] give the signature (String, int).
            int peCount = 0;
            for (Class<?> pe : paramClasses) {
                if (pe != null) {
                    peCount++;
                }
            }
            Class<?>[] nParamClasses = new Class<?>[peCount];
            Object[] nParams = new Object[peCount];
            peCount = 0;
            for (int i = 0; i < paramClasses.length; i++) {
                if (paramClasses[i] != null) {
                    nParamClasses[peCount] = paramClasses[i];
                    nParams[peCount++] = params[i];
                }
            }
            // 通过反射按方法名和参数类型调用java中的函数，返回值直接返回或通过js回调传回
            Method method = bridgeTarget.getClass().getMethod(methodName, nParamClasses);
            // As with addJavascriptInterface, only methods marked @JavascriptInterface are open to
            // the page.
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                throw new NoSuchMethodException(methodName);
            }
            Object returnValue = method.invoke(bridgeTarget, nParams);

            // When a callback is present, the page receives the value through JsCallback and this
            // method returns null.
            if (callback != null) {
                callback.callback(returnValue);
            } else {
                result = buildResponse(200, returnValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String errMsg = "";
            // Reflection wraps an exception thrown by the target method in an
            // InvocationTargetException, so the cause carries the target's own message.
            if (e.getCause() != null) {
                errMsg = "method execute error:" + e.getCause().getMessage();
            } else {
                errMsg = "method execute error:" + e.getMessage();
            }
            logCallError(jsonStr, url, errMsg);
            result = buildResponse(500, errMsg);
        }
        return result;
    }

    /**
     * Produces JSON such as {"code":200,"result":5}; because a HashMap backs it, the key order is
     * not fixed.
     */
    private String buildResponse(int code, Object result) {
        Gson g = new Gson();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("code", code);
        map.put("result", result);
        return g.toJson(map);
    }

    private void logCallError(String jsonStr, String url, String errMsg) {
        LogUtils.logError("jsbridge", "JsCallError ---> jsonStr:" + jsonStr + "\nerrMsg: " + errMsg);

    }
}
