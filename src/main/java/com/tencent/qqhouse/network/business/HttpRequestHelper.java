/*
 * Prepares the shared parts of every outgoing request: cookies, query parameters and headers, each
 * filled into a caller-supplied map or a new one and then returned. buildParams reads the request
 * tag to pick one of three parameter sets. News-comment tags get nothing added. The BOSS event
 * gets a wide set of device fields from addDeviceParams. Every other tag gets device, channel and
 * login fields. Values come from process-wide singletons (user cache, device prefs, network
 * status, server commands), so the output depends on the login and network state at the moment of
 * the call.
 */
package com.tencent.qqhouse.network.business;

import android.net.ConnectivityManager;

import com.tencent.mid.api.MidService;
import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.ServerCommandManager;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.receiver.NetStatusReceiver;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DefaultCityUtil;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LocationManageUtil;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

/**
 * HTTP请求前置工具
 */
public class HttpRequestHelper {
    /**
     * Fills the given map, or a new one when it is null, and returns it. The stored user cookies
     * are copied in only when autoCookie is true and a user is logged in. The h_uid cookie is
     * added in every case.
     */
    public static HashMap<String, String> addUserCookies(HashMap<String, String> cookies, boolean autoCookie) {
        if (cookies == null) {
            cookies = new HashMap<String, String>();
        }
        //设置Cookie: uin,skey
        if (autoCookie && UserInfoCache.getInstance().getUserInfo() != null) {
            HashMap<String, String> ucookie = UserInfoCache.getInstance().getUserInfo().getUserCookie();
            cookies.putAll(ucookie);
        }
        // Runs after putAll, so the device h_uid replaces any h_uid entry that came from the user
        // cookies.
        cookies.put("h_uid", DevicePrefs.getHuid());
        return cookies;
    }

    /**
     * Adds the common query parameters for the tag to the given map, or to a new one when it is
     * null. A null tag matches none of the tag checks and gets the default set. Caller entries
     * with the same keys are overwritten.
     */
    public static HashMap<String, String> buildParams(HttpTagDispatch.HttpTag httpTag, HashMap<String, String> params, boolean autoCookie) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        try {
            // The empty branch is intentional: comment posts and replies go out with only the
            // caller's own parameters.
            if (isNewsCommentTag(httpTag)){
                //资讯评论请求不附加公共参数
            } else if (isBossEvent(httpTag)){
                //Boss数据需要User设备参数
                addDeviceParams(params);
            } else {
                // devid and guid both carry the same device id.
                params.put("devid", java.net.URLEncoder.encode(DeviceInfoUtils.getDeviceId(), "utf-8"));
                params.put("guid", java.net.URLEncoder.encode(DeviceInfoUtils.getDeviceId(), "utf-8"));
                params.put("channel", java.net.URLEncoder.encode(DeviceInfoUtils.getChannel(), "utf-8"));
                // A GET_HUID request is sent without both huid keys.
                if (!isGetHuidTag(httpTag)) {
                    params.put("huid", java.net.URLEncoder.encode(DeviceInfoUtils.getCachedId(), "utf-8"));
                    params.put("h_uid", java.net.URLEncoder.encode(DeviceInfoUtils.getCachedId(), "utf-8"));
                }
                params.put("request_id", StringUtils.randomNumberString());
                // devua joins its fields with "_", so any underscore inside manufacturer+model
                // becomes "*--*" to keep the separators unambiguous. For example, manufacturer
                // "ab" and model "c_d" give the field "abc*--*d". The whole joined string is then
                // URL-encoded.
                params.put("devua", java.net.URLEncoder.encode(new StringBuffer()
                        .append("appkft").append("_")
                        .append(DeviceInfoUtils.getScreenWidth()).append("_")
                        .append(DeviceInfoUtils.getScreenHeight()).append("_")
                        .append(String.valueOf(DeviceInfoUtils.getManufacturer() + DeviceInfoUtils.getDeviceModelName()).replace("_", "*--*")).append("_")
                        .append("3.6.5").append("_")
                        .append("Android" + DeviceInfoUtils.getSdkVersion()).toString(), "utf-8"));
                params.put("appname", java.net.URLEncoder.encode("QQHouse", "utf-8"));
                // The credential fields need both a logged-in user and autoCookie. Unlike the
                // other values here, they are put without URL encoding.
                if (UserInfoCache.getInstance().getUserInfo() != null && autoCookie) {
                    params.put("cookie", UserInfoCache.getInstance().getUserInfo().creatCookieStr());
                    params.put("lskey", UserInfoCache.getInstance().getUserInfo().getLskey());
                    params.put("skey", UserInfoCache.getInstance().getUserInfo().getSkey());
                    // Pads the numeric id to ten digits behind an "o" prefix, so luin "12345"
                    // becomes "o0000012345". A non-numeric id makes Long.parseLong throw
                    // NumberFormatException, which is not caught here and leaves buildParams.
                    params.put("luin", "o" + String.format(Locale.US, "%010d", Long.parseLong(UserInfoCache.getInstance()
                            .getUserInfo().getLuin())));
                    params.put("uin", "o" + String.format(Locale.US, "%010d", Long.parseLong(UserInfoCache.getInstance()
                            .getUserInfo().getUin())));
                }
                // logintype looks only at whether a user is logged in, not at autoCookie: "1" for
                // logged in, "2" for logged out.
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    params.put("logintype", "1");
                } else {
                    params.put("logintype", "2");
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this path is not expected to
            // run. If it did, the keys already added would stay and the map would still be
            // returned.
            e.printStackTrace();
            LogUtils.logError("HttpRequestHelper", e.toString(), e);
        }
        return params;
    }

    /**
     * Adds the fixed User-Agent, a network-type header and an optional HOST header to the given
     * map, or to a new one when it is null.
     */
    public static HashMap<String, String> addHeaders(HashMap<String, String> headers) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        headers.put("User-Agent", "QQHouse_For_Android/3.6.5");
        // Only the WIFI connection type reports "wifi". Every other value of netStatus, including
        // non-mobile types, is sent as "3g".
        if (NetStatusReceiver.netStatus == ConnectivityManager.TYPE_WIFI) {
            headers.put("X-QQ-NETWORK", "wifi");
        } else {
            headers.put("X-QQ-NETWORK", "3g");
        }
        /** 设置直接IP访问标识 */
        if (ServerCommandManager.getInstance().isDirectIpEnabled()) {
            // HOST is set only while the server command enables direct-IP access; the debug flag
            // chooses between the test and production host names.
            if (HouseRequestBuilder.isDebugBuild){
                headers.put("HOST", "test.backend.example");
            } else {
                headers.put("HOST", "backend.example");
            }
        }
        return headers;
    }

    /**
     * This helper and the two below return false for a null tag rather than throwing.
     */
    private static boolean isBossEvent(HttpTagDispatch.HttpTag httpTag){
        if (httpTag != null && httpTag.equals(HttpTagDispatch.HttpTag.BOSS_EVENT)){
            return true;
        }
        return false;
    }

    private static boolean isNewsCommentTag(HttpTagDispatch.HttpTag httpTag){
        if (httpTag != null && (httpTag.equals(HttpTagDispatch.HttpTag.POST_NEWS_COMMENT)
                || httpTag.equals(HttpTagDispatch.HttpTag.REPLY_NEWS_COMMENT))){
            return true;
        }
        return false;
    }

    private static boolean isGetHuidTag(HttpTagDispatch.HttpTag httpTag){
        if (httpTag != null && httpTag.equals(HttpTagDispatch.HttpTag.GET_HUID)){
            return true;
        }
        return false;
    }

    //为BOSS日志添加设备参数
    private static void addDeviceParams(HashMap<String, String> publicParams) throws UnsupportedEncodingException {
        // 绑定的手机号 或 qq号
        publicParams.put("uin", URLEncoder.encode(DeviceInfoUtils.getAccount(), "utf-8"));
        // With no cached name and mobile, an empty mobile value is sent.
        NameAndMobile userMobile = DataCache.getNameAndMobile();
        publicParams.put("mobile", URLEncoder.encode(userMobile != null ? userMobile.getMobile() : "", "utf-8"));
        // 获取手机设备ID
        publicParams.put("guid", URLEncoder.encode(DeviceInfoUtils.getDeviceId(), "utf-8"));
        //获取MID
        publicParams.put("mid", URLEncoder.encode(MidService.getMid(AppManager.getInstance().getContext()), "utf-8"));
        // 获取手机IMEI
        publicParams.put("imei", URLEncoder.encode(DeviceInfoUtils.getDeviceId(), "utf-8"));
        // 获取手机MAC地址
        publicParams.put("mac", URLEncoder.encode(DeviceInfoUtils.getMacAddress(), "utf-8"));
        // 获取手机IMSI
        publicParams.put("imsi", URLEncoder.encode(DeviceInfoUtils.getImsi(), "utf-8"));
        // 获取手机型号
        publicParams.put("devtype", URLEncoder.encode(DeviceInfoUtils.getModel(), "utf-8"));
        // 获取手机品牌
        publicParams.put("debcompany", URLEncoder.encode(DeviceInfoUtils.getManufacturer(), "utf-8"));
        // 获取手机分辨率
        publicParams.put("resolution", URLEncoder.encode(DeviceInfoUtils.getScreenWidth() + "x"
                + DeviceInfoUtils.getScreenHeight(), "utf-8"));
        // 获取手机的时间
        publicParams.put("htime", URLEncoder.encode(System.currentTimeMillis() / 1000 + "", "utf-8"));
        // 当前经纬度
        publicParams.put("latitude", URLEncoder.encode(LocationManageUtil.getInstance().getLatitude() + "", "utf-8"));
        publicParams.put("longitude", URLEncoder.encode(LocationManageUtil.getInstance().getLongitude() + "", "utf-8"));
        // 获取操作系统名称
        publicParams.put("os", URLEncoder.encode(DeviceInfoUtils.getOsName(), "utf-8"));
        // 获取操作系统版本
        publicParams.put("osversion", URLEncoder.encode(DeviceInfoUtils.getOsVersion(), "utf-8"));
        // 获取手机网络状态
        publicParams.put("conmode", URLEncoder.encode(DeviceInfoUtils.getNetworkType(), "utf-8"));
        // 获取终端类型
        publicParams.put("protype", URLEncoder.encode(DeviceInfoUtils.getDeviceModelName(), "utf-8"));
        // 获取产品版本号
        publicParams.put("proversion", URLEncoder.encode("3.6.5", "utf-8"));
        // 获取应用名称
        publicParams.put("appname", URLEncoder.encode("QQHouse", "utf-8"));
        //城市id
        publicParams.put("cityid", URLEncoder.encode(DefaultCityUtil.getCityId(), "utf-8"));
    }
}
