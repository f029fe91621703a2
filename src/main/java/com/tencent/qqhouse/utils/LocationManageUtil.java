/*
 * Wraps a com.baidu.location client in a lazily built singleton that runs single location requests
 * and keeps the last result. A caller sets a LocationCallback and calls startLocation. On an
 * accepted fix, the LocationReceiver listener stores city name, City, latitude and longitude. It
 * then reports the outcome to the callback and stops the client, which also drops the callback.
 * Without network, startLocation reports a network error at once and stops. getCity and
 * getCityName return the stored values until a later fix or clearCity replaces them.
 */
package com.tencent.qqhouse.utils;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.receiver.NetStatusReceiver;

/**
 * 定位系统工具类
 */
public class LocationManageUtil {
    /** 定位回调函数 */
    private LocationCallback callback;
    private String cityName;
    private City city;
    private double latitude;
    private double longitude;
    /**
     * Created on the first startLocation that finds a network, and reused after that.
     */
    private LocationClient locationClient;
    private LocationClientOption locationClientOption;
    /**
     * The same listener object is passed to both register and unregister, so stopLocation removes
     * exactly what startLocation added.
     */
    private BDLocationListener locationListener = new LocationReceiver();

    /**
     * Options are built once here and applied on every start; building them reads the package name
     * through AppManager, so its context must exist when getInstance is first called.
     */
    private LocationManageUtil() {
        initLocationOption();
    }

    public String getCityName() {
        return cityName;
    }

    public City getCity() {
        return city;
    }

    public static LocationManageUtil getInstance() {
        return SingletonHolder.instance;
    }

    private void initLocationOption() {
        locationClientOption = new LocationClientOption();
        locationClientOption.setOpenGps(true);// 打开GPS
        //设置返回经纬度坐标类型，默认:gcj02
        locationClientOption.setCoorType("bd09ll");
        // 设置是否需要地址信息，默认为无地址信息
        locationClientOption.setIsNeedAddress(true);
        locationClientOption.setProdName(AppManager.getInstance().getContext().getPackageName());//设置产品线名称
        locationClientOption.setAddrType("all");// 设置定位结果包含地址信息类型
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        locationClientOption.setTimeOut(10000);

    }

    /** 定位结果处理内部类 */
    class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            boolean getLocFlag = false;
            // A null location, or a type other than 61, 65 or 161, leaves the stored fields
            // unchanged and reports GPS_LOC_ERROR.
            if (location != null) {
                /*
                 * 61 ： GPS定位结果，GPS定位成功 62 ： 扫描整合定位依据失败。此时定位结果无效。 63
                 * ： 网络异常，没有成功向服务器发起请求。此时定位结果无效。 65 ：定位缓存的结果。 66
                 * ：离线定位结果。通过requestOfflineLocaiton调用时对应的返回结果 67 ：离线定位失败。通过requestOfflineLocaiton调用时对应的返回结果
                 * 68 ：网络连接失败时，查找本地离线定位时对应的返回结果 161： 网络定位结果 162~167： 服务端定位失败
                 */
                int locType = location.getLocType();
                if (locType == 61 || locType == 65 || locType == 161) {
                    cityName = location.getCity();
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // The msg_city text is removed before the DataCache lookup, and city may end
                    // up null while the result is still success. An empty name keeps the new
                    // coordinates but reports GPS_LOC_ERROR.
                    if (!TextUtils.isEmpty(cityName)) {
                        cityName = cityName.replace(AppManager.getInstance().getContext().getString(R.string.msg_city), "");
                        city = DataCache.getCityByName(cityName);
                        getLocFlag = true;
                    }
                    LogUtils.logDebug(" === location is OK!!! cityName =  " + cityName);
                }
            }
            if (callback != null) {
                // On failure the callback still receives the stored cityName, which may come from
                // an earlier fix.
                callback.onLocationResult(getLocFlag ? LocResultType.LOC_SUCCESS : LocResultType.GPS_LOC_ERROR, location, cityName);
            }
            // Stopping after each result makes every start a single request and clears the
            // callback, so the next start needs setCallback again.
            stopLocation();
        }
    }

    public void startLocation() {
        // A netStatus of 0 is treated as no network and reported as NETWORK_LOC_ERROR.
        if (NetStatusReceiver.netStatus != 0) {
            if (locationClient == null) {
                locationClient = new LocationClient(AppManager.getInstance().getContext());
            }
            locationClient.setLocOption(locationClientOption);
            locationClient.registerLocationListener(locationListener);
            locationClient.start();
            locationClient.requestLocation();
        } else {
            if (callback != null) {
                callback.onLocationResult(LocResultType.NETWORK_LOC_ERROR, null, null);
            }
            stopLocation();
        }
    }

    public void stopLocation() {
        // If the client was never created or is not running, only the callback is cleared.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        clearCallback(callback);
    }

    public void clearCity() {
        city = null;
        cityName = null;
    }

    public final void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    private final void clearCallback(LocationCallback l) {
        callback = null;
    }

    /**
     * 用缓存的城市名重新生成city对象。
     */
    public void refreshCity() {
        // city is replaced only when DataCache finds a match, so a failed lookup keeps the
        // previous object.
        if (!TextUtils.isEmpty(cityName)) {
            City mCity = DataCache.getCityByName(cityName);
            if (mCity != null) {
                city = mCity;
            }
        }
    }

    /**
     * Lazy
     */
    private static class SingletonHolder {
        /**
         * The JVM initializes this holder once, on the first getInstance call.
         */
        private static LocationManageUtil instance = new LocationManageUtil();
    }

    /**
     * 暴露给外部的定位执行结果
     */
    public interface LocationCallback {
        /***
         * 最后执行方法 ，会对资源进行清理
         */
        void onLocationResult(LocResultType resultType, BDLocation location, String aCityName);
    }

    public enum LocResultType {
        /***
         * 默认错误
         */
        DEFAULT_ERROR,
        /***
         * 定位成功
         */
        LOC_SUCCESS,
        /***
         * 网络异常，没有成功向服务器发起请求。此时定位结果无效
         */
        NETWORK_LOC_ERROR,
        /***
         * 扫描整合定位依据失败。此时定位结果无效。
         * 网络连接失败时，查找本地离线定位时对应的返回结果，请尝试重新请求定位。
         */
        GPS_LOC_ERROR
    }

    /**
     * Both coordinates hold the last accepted fix in the bd09ll type set in the options, and stay
     * 0.0 before any fix.
     */
    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
