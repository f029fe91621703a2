// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent): shareToQQ shares to QQ, shareToQzone
// to QZone, static onActivityResultData hands an activity result of a share on to the listener.
// It stands in for the QQ app too: a share with a target URL and a title is taken and answered
// with onComplete, one without them with onError, on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    static final int REQUEST_QQ_SHARE = 10103;
    static final int REQUEST_QZONE_SHARE = 10104;
    static final int ERROR_PARAM = -6;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Shares to QQ. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, "QQ", listener);
    }

    /** Shares to QZone. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, "QZONE", listener);
    }

    private void share(Bundle params, String target, final IUiListener listener) {
        final String url = params == null ? null : params.getString("targetUrl");
        final String title = params == null ? null : params.getString("title");
        final boolean valid = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(title);
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", valid ? 0 : ERROR_PARAM);
            response.put("target", target);
            response.put("targetUrl", url);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (valid) {
                    listener.onComplete(response);
                } else {
                    listener.onError(new UiError(ERROR_PARAM, "share needs a title and a target url",
                            response.toString()));
                }
            }
        });
    }

    /** Hands the result of a share activity on to the listener; false for other requests. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if ((requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE)
                || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra("response");
        try {
            listener.onComplete(new JSONObject(response == null ? "{}" : response));
        } catch (JSONException e) {
            listener.onError(new UiError(ERROR_PARAM, "bad response", response));
        }
        return true;
    }
}
