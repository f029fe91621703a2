/*
 * Pulls server-side configuration into local caches. refresh() sends a batch of requests for the
 * device id, city list, app recommendations, device report and backend config, each with this
 * object as the callback. onHttpRecvOK then picks a handler by the request's tag and writes the
 * parsed data into DataCache, ConfigCache, DevicePrefs and the city, splash, command and IM
 * managers. Errors and cancellations are only logged, so a failed request leaves the previously
 * cached values in place. The single instance comes from a holder class and is built on the first
 * call to getInstance().
 */
package com.tencent.qqhouse.utils;

import android.text.TextUtils;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.model.net.IMUserNet;
import com.tencent.qqhouse.im.prefs.ImPrefsStore;
import com.tencent.qqhouse.managers.CityManager;
import com.tencent.qqhouse.managers.ServerCommandManager;
import com.tencent.qqhouse.managers.SplashAdManager;
import com.tencent.qqhouse.managers.cacheManagers.GroupCacheManager;
import com.tencent.qqhouse.model.pojo.AppList;
import com.tencent.qqhouse.model.pojo.AppRecommend;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.CityList;
import com.tencent.qqhouse.model.pojo.HuidInfo;
import com.tencent.qqhouse.model.pojo.KftConfig;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.c.ConfigCache;
import com.tencent.qqhouse.c.DevicePrefs;

/**
 * 所有需要从服务器获取的配置信息.
 */
public class RemoteConfigHelper implements HttpCallback {

    private static final String TAG = RemoteConfigHelper.class.getSimpleName();

    /**
     * The JVM initializes Holder only when getInstance() first touches it, which gives lazy,
     * thread-safe creation without a lock.
     */
    private static class Holder {
        private static RemoteConfigHelper INSTANCE = new RemoteConfigHelper();
    }

    public static RemoteConfigHelper getInstance() {
        return Holder.INSTANCE;
    }

    private RemoteConfigHelper() {
    }

    /**
     * 尝试从服务器获取配置更新.
     */
    public void refresh() {
        // The id request is sent only while no id is stored; the GET_HUID handler below also
        // refuses to replace one that is already set.
        if (TextUtils.isEmpty(DevicePrefs.getHuid())) {
            fetchHuid();
        }

        SplashAdManager.getInstance().loadSplashAd();
        fetchCityList();
        fetchAppList();
        // The value from DevicePrefs.getSettingSwitch() becomes the timestamp argument of the
        // device report that fetchKftConfig sends.
        fetchKftConfig(DevicePrefs.getSettingSwitch());

        GroupCacheManager.getInstance().fetchGroupList();
    }

    /**
     * 获取城市列表
     */
    private void fetchCityList() {
        HttpRequest request = HouseRequestBuilder.buildCityListRequest();
        RequestSender.send(request, this);
    }

    /**
     * 获取应用列表
     */
    private void fetchAppList() {
        // Sends the same request that fetchAppRecommend builds; refresh() calls this method, and
        // the backend-config handler calls the other one.
        HttpRequest request = HouseRequestBuilder.buildAppRecommendRequest();
        RequestSender.send(request, this);
    }

    /**
     * 获取应用推荐
     */
    private void fetchAppRecommend() {
        HttpRequest request = HouseRequestBuilder.buildAppRecommendRequest();
        RequestSender.send(request, this);
    }

    /**
     * 获取后台配置信息.
     */
    public void fetchKftConfig(long timestamp) {
        // Public, so it can run outside refresh(). It sends two requests, the device report first
        // and then the backend config request, and both answers come back through onHttpRecvOK.
        String deviceId = DeviceInfoUtils.getDeviceId();
        String token = XGPushConfig.getToken(AppManager.getInstance().getContext());
        City currentCity = DataCache.getCurrentCity();
        if (currentCity == null) {
            // Without a current city, the report uses the city from
            // DefaultCityUtil.createBeijingCity(), so the city id is never read from null.
            currentCity = DefaultCityUtil.createBeijingCity();
        }
        // The device id fills both of the first two arguments.
        HttpRequest request = HouseRequestBuilder.buildDeviceReportRequest(deviceId, deviceId,
                currentCity.getCityid(), token, timestamp);
        RequestSender.send(request, this);
        RequestSender.send(HouseRequestBuilder.buildKftConfigRequest(), this);
    }

    /**
     * 获取Huid
     */
    private void fetchHuid() {
        HttpRequest request = HouseRequestBuilder.buildHuidRequest();
        RequestSender.send(request, this);
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        HttpTag tag = request.getTag();
        // Backend config: the fields of KftConfig are copied into the caches and managers one by
        // one, and a null body skips all of them.
        if (HttpTag.GET_KFT_CONFIG.equals(tag)) {
            KftConfig kftConfig = (KftConfig) data;
            if (kftConfig != null) {
                AppRecommend appRecommend = kftConfig.getApprecommend();
                if (appRecommend != null && !TextUtils.isEmpty(appRecommend.getVersion())) {
                    AppList cacheAppList = DataCache.getAppRecommend();
                    // A refetch happens only when a cached list exists and its version differs
                    // from the one the server announces. With no cached list nothing is requested
                    // here, although refresh() has already asked for the list.
                    if (cacheAppList != null && !appRecommend.getVersion().equals(cacheAppList.getData().getVersion())) {
                        DataCache.saveAppRecommend(cacheAppList);
                        fetchAppRecommend();
                    }
                }

                DataCache.setQbDeadline(kftConfig.getQcoindeadline());

                if (kftConfig.getPlus() != null) {
                    DataCache.saveAppPlusUrl(kftConfig.getPlus());
                }

                // Only the value "1" writes the flag, and only as true; any other value leaves
                // whatever ConfigCache already holds.
                if (!TextUtils.isEmpty(kftConfig.getClosereminder()) && kftConfig.getClosereminder().equals("1")) {
                    ConfigCache.putBoolean("is_close_reminder", true);
                }

                //购房知识url
                DataCache.setBuyHouseKnowledgeUrl(kftConfig.getBuy_housenews());
                DataCache.setHouseWxArticleUrl(kftConfig.getWxarticle_url());
                DataCache.setCalculatorH5Url(kftConfig.getCalculator_url());
                DataCache.setTaxCalculatorH5Url(kftConfig.getSf_url());
                DataCache.setSignUpType(String.valueOf(kftConfig.getSignup_type()));
                DataCache.setLifeDealsUrl(kftConfig.getLife_deals_url());

                ServerCommandManager.getInstance().applyServerCommand(kftConfig.getCommand());
                SplashAdManager.getInstance().onCityIdChanged(kftConfig.getSplash_gts());
                // Zero is taken to mean no interval was sent, so the stored interval is kept.
                if (kftConfig.getIm_msg_refresh_interval() != 0) {
                    ImPrefsStore.saveRefreshInterval(kftConfig.getIm_msg_refresh_interval());
                }
            }

        } else if (HttpTag.CITY_LIST.equals(tag)) {
            CityList cityList = (CityList) data;
            if (cityList != null) {
                // The new list is saved before the current city is looked up by name, so the
                // lookup runs against fresh data. The current City is then replaced by the
                // matching entry, which picks up changed fields, and is kept as it is when its
                // name no longer appears in the list.
                DataCache.saveCityList(cityList);

                City currentCity = DataCache.getCurrentCity();
                if (currentCity != null && !TextUtils.isEmpty(currentCity.getCityname())) {
                    City city = DataCache.getCityByName(currentCity.getCityname());
                    if (city != null) {
                        CityManager.getInstance().setCurrentCity(city);
                    }
                }

                LocationManageUtil.getInstance().refreshCity();
            }

        } else if (HttpTag.GET_APP_RECOMMEND.equals(tag)) {
            AppList appList = (AppList) data;
            // Only a list with at least one app is saved, so an empty reply never wipes the cached
            // recommendations.
            if (appList != null && appList.getData().getApps() != null && appList.getData().getApps().size() > 0) {
                DataCache.saveAppRecommend(appList);
            }

        } else if (HttpTag.GET_HUID.equals(tag)) {
            HuidInfo huidInfo = (HuidInfo) data;
            if (huidInfo != null) {
                String huid = huidInfo.getData().getHuid();
                if (!TextUtils.isEmpty(huid)) {
                    // The first non-empty id that is stored wins. A later response carrying a
                    // different id leaves the stored one unchanged and, through the check below,
                    // also skips the IM setup.
                    if (TextUtils.isEmpty(DevicePrefs.getHuid())) {
                        DevicePrefs.setHuid(huid);
                    }
                    if (huid.equals(DevicePrefs.getHuid())) { //避免异步返回的huid与本地的huid不相等而将im的id修改了
                        IMUserNet imInfo = huidInfo.getData().getImInfo();
                        if (imInfo != null) {
                            ImManager.getInstance().handleAnonymousUser(imInfo);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode error, String msg) {
        HttpTag tag = request.getTag();
        LogUtils.logError(TAG, "ERROR: RemoteConfigHelper tag = " + tag + " is WRONG! retCode = " + error + "; msg = " + msg);
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        // Cancellation is treated as an error with HttpCode.SYSTEM_CANCELLED and an empty message,
        // so it too is only logged.
        onHttpRecvError(request, HttpCode.SYSTEM_CANCELLED, "");
    }
}
