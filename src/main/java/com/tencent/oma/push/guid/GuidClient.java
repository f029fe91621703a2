/*
 * Hands out one device GUID and reports how it maps to a mid and user id. getGuid tries three
 * sources in order: the cached field, then the first line of the shared storage file, then an MD5
 * of the optional appKey, the MAC address and ANDROID_ID, which is then written back to that file.
 * report sends the mapping as an HTTP GET to the configured domain and, on a ret of 0, replaces
 * the cached and stored GUID with the server's value. The static flags and init's appKey must be
 * set before the first GUID is generated.
 */
package com.tencent.oma.push.guid;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * GUID 客户端：GUID 由应用 key、网卡地址和设备标识生成，保存在外部存储中，各应用共用同一个设备时取到同一个值。
 * 设置了 GUID 服务域名（GuidConfig.setGuidDomain）后，GUID 与 mid、用户 id 的对应关系报到该域名，应答中的 GUID 保存下来。
 */
public class GuidClient {
    private static final String TAG = "GuidClient";
    private static final String GUID_FILE = "Tencent/oma/guid";
    private static final GuidClient instance = new GuidClient();
    /**
     * Read only when a GUID is generated, so turning it on after the file exists changes nothing.
     */
    private static volatile boolean useAppKey = false;
    /**
     * Used by report only when GuidConfig has no domain.
     */
    private static volatile String logReportDomain;

    private volatile String appKey = "";
    /**
     * Cache shared by the sync and async calls; report may overwrite it with the server's value.
     */
    private volatile String guid;

    public static GuidClient getInstance() {
        return instance;
    }

    /**
     * GUID 按应用 key 区分
     */
    public static void useAppKey() {
        useAppKey = true;
    }

    public static void setLogReportDomain(String domain) {
        logReportDomain = domain;
    }

    public void init(Context context, String appKey) throws GuidSdkException {
        if (GuidUtils.isNullOrEmpty(appKey)) {
            throw new GuidSdkException("appkey is null");
        }
        this.appKey = appKey;
    }

    /**
     * 返回 GUID；无法生成时为 "0"
     */
    public String getGuid(Context context) throws GuidSdkException {
        if (guid == null) {
            // A stored value is used as it is, so a later change to appKey or useAppKey has no
            // effect once the file exists.
            String stored = GuidUtils.readFirstLine(GuidUtils.getStorageFile(GUID_FILE));
            if (!GuidUtils.isNullOrEmpty(stored)) {
                guid = stored;
            } else {
                try {
                    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // With useAppKey off, the hashed text is "|" + MAC + "|" + ANDROID_ID, so
                    // every app on the device gets the same hash; with it on, the key is put
                    // before the first bar and each app gets its own.
                    guid = GuidUtils.md5((useAppKey ? appKey : "") + "|" + GuidUtils.getMacAddress(null) + "|" + androidId);
                    GuidUtils.writeTextToStorageFile(GUID_FILE, guid);
                } catch (Exception e) {
                    // Any failure here is wrapped, including the ANDROID_ID lookup and the file
                    // write.
                    throw new GuidSdkException("make guid failed", e);
                }
            }
        }
        return guid == null ? "0" : guid;
    }

    public void getGuid(final Context context, final GuidCallBack callBack) throws GuidSdkException {
        // The callback runs on this new "guid" thread, not the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    callBack.onGuid(getGuid(context));
                } catch (GuidSdkException e) {
                    callBack.onError(e);
                }
            }
        }, "guid").start();
    }

    /**
     * Does network I/O on the calling thread; note that userId and mid are passed to report in the
     * opposite order.
     */
    public void registerGuid(Context context, String userId, String mid) throws GuidSdkException {
        report(context, "register", mid, userId);
    }

    public void reportAsync(final Context context, final String mid, final String userId, final String extra) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    report(context, "report", mid, userId);
                } catch (GuidSdkException e) {
                    Log.w(TAG, "report failed", e);
                }
            }
        }, "guid_report").start();
    }

    /**
     * 没有设置域名时只记日志
     */
    private void report(Context context, String action, String mid, String userId) throws GuidSdkException {
        // The domain set in GuidConfig wins; logReportDomain is only the fallback.
        String domain = GuidConfig.getGuidDomain() != null ? GuidConfig.getGuidDomain() : logReportDomain;
        String query;
        try {
            // String.valueOf turns a null mid or userId into the text "null" before encoding; a
            // value "a b" is sent as "a+b".
            query = "guid=" + getGuid(context) + "&mid=" + URLEncoder.encode(String.valueOf(mid), "utf-8")
                    + "&uid=" + URLEncoder.encode(String.valueOf(userId), "utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new GuidSdkException(action + " failed", e);
        }
        if (GuidConfig.isDebugEnable()) {
            Log.d(TAG, action + " " + query);
        }
        // With no domain or no network, the query is only logged (in debug) and nothing is sent.
        if (GuidUtils.isNullOrEmpty(domain) || !GuidUtils.isNetworkAvailable(context)) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            // The path is the action name ("register" or "report"), followed by the query.
            conn = (HttpURLConnection) new URL("http://" + domain + "/" + action + "?" + query).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // 应答 {"ret":0,"guid":...}：服务器按 mid 记下的 GUID，以它为准保存
            JSONObject answer = new JSONObject(new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8")).readLine());
            // The local GUID is kept unless ret is 0 and guid is non-empty; writing it to the file
            // makes later reads in any process pick up the server's value.
            if (answer.optInt("ret", -1) == 0 && !GuidUtils.isNullOrEmpty(answer.optString("guid"))) {
                guid = answer.getString("guid");
                GuidUtils.writeTextToStorageFile(GUID_FILE, guid);
            }
        } catch (Exception e) {
            // Bad JSON, an empty body and HTTP errors all end here.
            throw new GuidSdkException(action + " failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
