/*
 * Builds the JSON body of an id request. It combines SDK settings, device data, the ids already
 * valid in OmgIdStorage and the check codes passed in by the caller. Every field is put inside one
 * try, so if a put fails, the keys added after it are missing from the result.
 */
package com.tencent.omgid.request;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.tencent.omgid.OMGIDSdk;
import com.tencent.omgid.env.LocalOmgIds;
import com.tencent.omgid.storage.OmgIdStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取 id 的请求内容：接入方信息、设备标识、本地已有的 id 和本地检查结果
 */
public class RequestBuilder {
    private final Context context;
    /**
     * Sent as "ci": 1 when true, 0 when false.
     */
    private final boolean checkInterval;

    public RequestBuilder(Context context, boolean checkInterval) {
        this.context = context;
        this.checkInterval = checkInterval;
    }

    public JSONObject build(String omgIdCheckCode, String bizIdCheckCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", OMGIDSdk.getAppId());
            jsonObject.put("secret", OMGIDSdk.getSecret());
            jsonObject.put("guid", OMGIDSdk.getGuid());
            jsonObject.put("channel", OMGIDSdk.getChannel());
            jsonObject.put("extra", OMGIDSdk.getExtra());
            jsonObject.put("devid", getDeviceId());
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("osv", Build.VERSION.RELEASE);
            jsonObject.put("pkg", context.getPackageName());
            OmgIdStorage storage = OmgIdStorage.getInstance(context);
            // getEntry tries prefs before the file and returns only valid ids, so a corrupt prefs
            // copy falls back to the file copy.
            LocalOmgIds.OmgIdEntry omgId = storage.getEntry(0);
            LocalOmgIds.OmgIdEntry bizId = storage.getEntry(1);
            // With no valid stored id, the field is sent as an empty string, not omitted.
            jsonObject.put("omgid", omgId != null ? omgId.getId() : "");
            jsonObject.put("bizid", bizId != null ? bizId.getId() : "");
            // The check codes are passed through as the caller gives them.
            jsonObject.put("oc", omgIdCheckCode);
            jsonObject.put("bc", bizIdCheckCode);
            jsonObject.put("ci", checkInterval ? 1 : 0);
            jsonObject.put("sv", "2.0.8");
        } catch (JSONException e) {
            // 不会发生
        }
        return jsonObject;
    }

    /**
     * 设备标识：ANDROID_ID，取不到时用设备型号和序列号
     */
    private String getDeviceId() {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            // 取不到
        }
        // With no ANDROID_ID (null or an exception), the result is manufacturer, model and build
        // fingerprint joined by "|".
        return androidId != null ? androidId : Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
    }
}
