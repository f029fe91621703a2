/*
 * Gathers analytics setup and report helpers in one lazily created singleton. initWdk configures
 * the WDK reporting library. initOmgId starts the OMGID SDK, and its asynchronous callback stores
 * the business id that buildReportProperties reads later. buildReportProperties builds a common
 * set of device, user, page and city fields; callers such as ImReportManager add to it and pass it
 * to trackCustomEvent. The static callType is shared by every report built after it is set, so
 * setCallType must run before the reports that depend on it.
 */
package com.tencent.qqhouse.managers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tencent.omg.WDK.WDKConfig;
import com.tencent.omg.WDK.WDKService;
import com.tencent.omgid.OMGIDSdk;
import com.tencent.omgid.OnOmgIdCallback;
import com.tencent.omgid.exception.IllegalParamException;
import com.tencent.omgid.exception.SdkErrorListener;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.StringUtils;
import com.tencent.stat.StatConfig;

import java.util.Locale;
import java.util.Properties;

public class BossSDKManager {

    /**
     * Shared by every later call to buildReportProperties, which writes its name as calltype; it
     * stays self until setCallType changes it.
     */
    private static CallType callType = CallType.self;

    private OMGIDSdk omgIdSdk;
    /**
     * Stays empty until the OMGID callback reports success, so reports built before then carry an
     * empty omgbizid.
     */
    private String omgBizId = "";

    /**
     * Both initOmgId and refreshOmgIdListener reuse this one callback. Only error code 0
     * overwrites omgBizId; any other code keeps the last stored value and is only logged.
     */
    private OnOmgIdCallback omgIdListener = new OnOmgIdCallback() {
        @Override
        public void dispatch(int errorCode, String omgId, String bizId) {
            if (errorCode == 0) {// 错误码为0：成功
                LogUtils.logWarn("BossSDKManager", "获取omg id成功: omgid = " + omgId + "; omgBizId = " + bizId);
                omgBizId = bizId;
            }

            // 对返回的错误或成功进行处理
            LogUtils.logWarn("BossSDKManager", String.format(Locale.US, "OmgIDInitResult: [errorCode = %d, omgId = %s, omgBizId = %s]",
                    errorCode, omgId, bizId));
        }
    };

    public enum CallType {
        self, push
    }

    /**
     * Written into reports as is_auto through toString, which gives the numeric index rather than
     * the constant name, e.g. USER becomes "1" and SYSTEM becomes "0".
     */
    public enum IsAuto {
        USER(1), //用户手动
        SYSTEM(0);//系统自动

        private int index;

        IsAuto(int index) {
            this.index = index;
        }

        @Override
        public String toString() {
            return String.valueOf(index);
        }
    }

    private BossSDKManager() {
    }

    /**
     * The holder class is loaded on the first call, so the JVM creates the single instance lazily
     * and only once.
     */
    public static BossSDKManager getInstance() {
        return BossSDKHolder.INSTANCE;
    }

    private OMGIDSdk getOmgIdSdk() {
        return omgIdSdk;
    }

    private String getOmgBizId() {
        return omgBizId;
    }

    /**
     * Only sets WDK configuration. An exception thrown by any setter is printed and swallowed, and
     * the settings after it are then not applied. The numeric send strategy and the store limit of
     * 1024 events are passed to the library unchanged.
     */
    public void initWdk(Context context) {
        try {
            WDKConfig.setAppKey("YOUR_WDK_APP_KEY");
            WDKConfig.setInstallChannel(DeviceInfoUtils.getChannel());
            WDKConfig.setStatSendStrategy(1);
            WDKConfig.setEnableSmartReporting(false);
            WDKConfig.setMaxStoreEventCount(1024);
            WDKConfig.setDebugEnable(false);
            WDKConfig.setAutoExceptionCaught(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run before refreshOmgIdListener can do anything and before buildReportProperties can
     * include an OMGID. It passes the cached user's uin, or an empty string when no user is
     * cached, together with the device mid from StatConfig.
     */
    public void initOmgId() {

        OMGIDSdk.setLogEnabled(false);
        String userId = UserInfoCache.getInstance().getUserInfo() == null ? "" : UserInfoCache.getInstance().getUserInfo().getUin();
        omgIdSdk = OMGIDSdk.init(AppManager.getInstance().getContext(), "YOUR_OMGID_APP_ID", StatConfig.getMid(AppManager.getInstance().getContext()), "", userId, "");
        // SDK parameter errors are sent as a boss_omgid_error custom event carrying err_code and
        // err_msg, and are then logged.
        OMGIDSdk.setErrorListener(new SdkErrorListener() {
            @Override
            public void onError(IllegalParamException e) {
                Properties properties = new Properties();
                properties.put("err_code", e.getErrorCode());
                properties.put("err_msg", e.getMessage());
                WDKService.trackCustomEvent(AppManager.getInstance().getContext(), "boss_omgid_error", properties);
                LogUtils.logError("BossSDKManager", "OmgLogCallback -> " + e.getMessage());
            }
        });

        /**
         * 调用入口
         */
        omgIdSdk.requestOmgId(omgIdListener);
    }

    /**
     * Re-requests the id only once initOmgId has created the SDK; before that it does nothing.
     */
    public void refreshOmgIdListener() {
        if(omgIdSdk != null){
            omgIdSdk.requestOmgId(omgIdListener);
        }
    }

    public static void setCallType(CallType type) {
        callType = type;
    }

    /**
     * Reads the singleton's SDK state and biz id, the cached user, the current and previous page
     * keys from AppManager, and the current city. Null values are turned into empty strings, and a
     * missing user or city gives empty qq, cityid and cityname. Each call returns a new Properties
     * object, so callers can add fields freely.
     */
    public static Properties buildReportProperties(IsAuto auto) {
        Properties properties = new Properties();
        // getOmgId is static, but it is only called after initOmgId has set omgIdSdk; otherwise
        // the field is empty.
        properties.setProperty("omgid", (BossSDKManager.getInstance().getOmgIdSdk() != null) ? OMGIDSdk.getOmgId() : "");
        properties.setProperty("omgbizid", BossSDKManager.getInstance().getOmgBizId());
        properties.setProperty("imei", StringUtils.nullToEmpty(DeviceInfoUtils.getDeviceId()));
        // The same device id fills both imei and guid; idfa, idfv and wx_openid are always empty
        // on this platform.
        properties.setProperty("guid", StringUtils.nullToEmpty(DeviceInfoUtils.getDeviceId()));
        properties.setProperty("idfa", "");
        properties.setProperty("idfv", "");
        properties.setProperty("qq", (UserInfoCache.getInstance().getUserInfo() == null) ? "" : StringUtils.nullToEmpty(UserInfoCache.getInstance().getUserInfo().getUin()));
        properties.setProperty("wx_openid", "");
        properties.setProperty("os_name", "Android");
        properties.setProperty("os_version", StringUtils.nullToEmpty(DeviceInfoUtils.getOsVersion()));
        properties.setProperty("device_model", StringUtils.nullToEmpty(DeviceInfoUtils.getModel()));
        properties.setProperty("device_factory", StringUtils.nullToEmpty(DeviceInfoUtils.getManufacturer()));
        properties.setProperty("channel_id", DeviceInfoUtils.getChannel());
        properties.setProperty("calltype", StringUtils.nullToEmpty(callType.name()));

        // auto must not be null, since toString is called on it directly.
        properties.setProperty("is_auto", StringUtils.nullToEmpty(auto.toString()));

        properties.setProperty("page_id", StringUtils.nullToEmpty(AppManager.getInstance().getCurrentKey()));
        properties.setProperty("ref_page_id", StringUtils.nullToEmpty(AppManager.getInstance().getPreviousKey()));

        City city = CityManager.getInstance().getCurrentCity();
        properties.setProperty("cityid", city != null ? city.getCityid() : "");
        properties.setProperty("cityname", city != null ? city.getCityname() : "");

        return properties;
    }

    public static void trackCustomEvent(Context context, String event, @NonNull Properties properties) {
        WDKService.trackCustomEvent(context, event, properties);
    }

    /**
     * onResume and onPause forward activity lifecycle events to WDKService unchanged.
     */
    public static void onResume(Context context) {
        WDKService.onResume(context);
    }

    public static void onPause(Context context) {
        WDKService.onPause(context);
    }

    public static void reportQQ(Context context, String qq) {
        WDKService.reportQQ(context, qq);
    }

    private static class BossSDKHolder {
        private static final BossSDKManager INSTANCE = new BossSDKManager();
    }
}
