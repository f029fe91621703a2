/*
 * Tracks connectivity in static fields: a status (0 none, 1 Wi-Fi, 2 mobile), a mobile generation,
 * a network name and a proxy address. onReceive snapshots the old values, then recomputes the
 * status and subtype from ConnectivityManager, then the name, which depends on the new status and
 * subtype, and finally the proxy. It logs any changes and passes listeners the old and new status
 * through AppManager.post. A single process-wide instance owns the listener list, which is guarded
 * by that instance's monitor. The static helpers read only netStatus; refreshAndCheck forces a
 * recompute by calling onReceive directly with a null intent, which onReceive never reads.
 */
package com.tencent.qqhouse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.NetworkProxyUtil;
import com.tencent.qqhouse.utils.RemoteConfigHelper;

import java.util.ArrayList;

public class NetStatusReceiver extends BroadcastReceiver {

    // 0：未连接，1：Wifi网络，2：移动网络
    public static volatile int netStatus = 0;
    // 0：未知，2：2G，3：3G，4：4G
    public static volatile int netSubType = 0;
    public static boolean connected = false;
    /**
     * Set by updateNetName: the IMSI followed by the subtype digit on mobile, the SSID (or "wifi")
     * on Wi-Fi, and the placeholder otherwise.
     */
    public static String netName = "unkown";
    /**
     * Set by updateProxyName from NetworkProxyUtil; falls back to "none" when that returns null or
     * empty.
     */
    public static String proxyName = "none";
    private static NetStatusReceiver instance;
    /**
     * Only read or changed while holding the instance lock; notifyListeners iterates a copy
     * instead.
     */
    private ArrayList<NetStatusListener> listeners = new ArrayList<NetStatusListener>();

    public static interface NetStatusListener{
        /**
         * Arguments come in old/new pairs for netStatus and netSubType; the call arrives through
         * AppManager.post rather than directly from onReceive.
         */
        public void onNetStatusChanged(int oldNetStatus, int newNetStatus, int oldSubType, int newSubType);
    }

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized NetStatusReceiver getInstance(){
        if (instance == null) {
            instance = new NetStatusReceiver();
        }
        return instance;
    }

    private NetStatusReceiver(){}

    public synchronized void addListener(NetStatusListener listener){
        // Duplicate adds are ignored, so a listener registered twice is still notified once per
        // onReceive.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(NetStatusListener listener){
        if (listeners != null && listeners.size() > 0) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The old values are captured before any update so that change logging and the listener
        // callbacks can compare against them.
        int oldNetStatus = netStatus;
        int oldSubType = netSubType;
        String oldName = netName;
        String oldProxyName = proxyName;

        // Order matters: updateNetName reads netStatus and netSubType, so it must come after
        // updateNetworkType.
        updateNetworkType(context);
        updateNetName();
        updateProxyName();
        if ((oldName != null && !oldName.equals(netName)) || (oldProxyName != null && !oldProxyName.equals(proxyName))) {
            LogUtils.logDebug("NetStatusReceiver", "网络改变：Old - [" + oldName + " (proxy):" + oldProxyName + "]  --->  New - [" + netName + " (proxy):" + proxyName + "]");
        }

        // Listeners are notified on every call, even when nothing changed; they have to compare
        // the old and new values themselves.
        notifyListeners(oldNetStatus, oldSubType);

        if (oldNetStatus != netStatus) {    //网络状态改变
            LogUtils.logDebug("NetStatusReceiver", "网络状态改变：Old - [" + oldNetStatus + "]  --->  New - [" + netStatus + "]");
        }

        // Example: going from 0 to Wi-Fi makes isNetworkConnected true, so if no id is cached yet,
        // an id request is sent once for that transition.
        if (oldNetStatus == 0 && isNetworkConnected() && TextUtils.isEmpty(DeviceInfoUtils.getCachedId())) {
            RequestSender.send(HouseRequestBuilder.buildHuidRequest(), RemoteConfigHelper.getInstance());
        }
    }

    private void updateNetworkType(Context context) {
        NetworkInfo mobNetInfo = null;
        NetworkInfo actNetInfo = null;
        NetworkInfo wifiNetInfo = null;

        // If a SecurityException is thrown, all three infos stay null, the disconnected test is
        // true and the status becomes 0.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            actNetInfo = connectivityManager.getActiveNetworkInfo();
            mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        boolean isMobileConnected = (mobNetInfo != null && mobNetInfo.isConnectedOrConnecting());
        boolean isWifiConnected = (wifiNetInfo != null && wifiNetInfo.isConnectedOrConnecting());
        boolean isDisconnected = (actNetInfo == null && !isMobileConnected && !isWifiConnected) || (actNetInfo != null && !actNetInfo.isConnectedOrConnecting());
        // Mobile is checked before Wi-Fi, so when both report connected or connecting the status
        // is 2. netSubType is only refreshed in this branch and otherwise keeps its last value.
        if (isMobileConnected) {
            netStatus = 2;
            updateSubType(mobNetInfo);
            LogUtils.logWarn("NetStatusReceiver", "[System]:网络处于移动网络");
        } else if (isWifiConnected) {
            netStatus = 1;
            LogUtils.logWarn("NetStatusReceiver", "[System]:网络处于Wifi网络");
        } else if (isDisconnected) {
            netStatus = 0;
            LogUtils.logVerbose("NetStatusReceiver", "[System]:网络未连接");
        } else {
            //如果三个网络状态都没推出，则取fallback
            netStatus = 2;
            // Reached only when an active network is up but neither mobile nor Wi-Fi reports
            // connected; it is then reported as mobile with subtype 3.
            netSubType = 3;
        }
    }

    private void updateSubType(NetworkInfo info) {
        if (info == null) {
            netSubType = 0;
        } else {
            // Examples: GPRS maps to 2, LTE maps to 4, and UMTS, HSPA or any subtype not listed
            // maps to 3.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    netSubType = 0;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS: /*GPRS*/
                case TelephonyManager.NETWORK_TYPE_EDGE: /*EDGE*/
                case TelephonyManager.NETWORK_TYPE_CDMA: /*CDMA*/
                case 7: /*1xRTT*/
                case TelephonyManager.NETWORK_TYPE_IDEN: /*iDEN*/
                    netSubType = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netSubType = 4;
                    break;

                default:
                    netSubType = 3;
                    break;
            }
        }
    }

    private void updateNetName() {
        // Resetting first means a Wi-Fi name cannot carry over once the status leaves Wi-Fi.
        netName = "unkown";
        if (isMobile()) {
            // Example: on LTE the name is the IMSI string with "4" appended.
            netName = DeviceInfoUtils.getImsi() + netSubType;
        } else if (isWifi()) {
            try {
                WifiManager wm = (WifiManager) AppManager.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm.getConnectionInfo();
                if (wi == null || wi.getSSID() == null || "".equals(wi.getSSID())) {
                    netName = "wifi";
                } else {
                    netName = wi.getSSID();
                }
            } catch (Exception ex) {
                netName = "wifi";
            }
        }

        if (netName == null || netName.length() <= 0) {
            netName = "unkown";
        }
    }

    private void updateProxyName() {
        proxyName = NetworkProxyUtil.getProxyAddress(AppManager.getInstance().getContext());
        if (TextUtils.isEmpty(proxyName)) {
            proxyName = "none";
        }
    }

    private void notifyListeners(final int oldNetStatus, final int oldSubType){

        final ArrayList<NetStatusListener> copyOfListeners;
        //在锁内复制监听器列表，遍历时不受add/remove影响
        synchronized (this) {
            copyOfListeners = new ArrayList<NetStatusListener>(listeners);
        }
        //迭代 notify listener，交给AppManager派发执行
        AppManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (NetStatusListener listener : copyOfListeners) {
                    // netStatus and netSubType are read when the posted runnable runs, not when it
                    // is posted, so a later update can show up as the "new" value.
                    listener.onNetStatusChanged(oldNetStatus, netStatus, oldSubType, netSubType);
                }
            }
        });
    }

    public static boolean checkConnected(boolean needRefresh){
        // Returns true for any non-zero status; only when needRefresh is set and the cached status
        // is 0 does it recompute via refreshAndCheck and return that result.
        boolean needCheckAgain = (netStatus != 0);
        if (needRefresh && (!needCheckAgain)) {
            needCheckAgain = refreshAndCheck();
        }
        return needCheckAgain;
    }

    public static boolean isNetworkConnected() {
        // Reads the cached status only and never triggers a recompute.
        return checkConnected(false);
    }

    public static boolean isWifi() {
        return netStatus == 1;
    }

    public static boolean isMobile() {
        return netStatus == 2;
    }

    public static boolean refreshAndCheck() {
        // Runs the full update on the caller's thread, including the system-service queries and
        // the listener post; the check that follows passes false, so it cannot recurse.
        getInstance().onReceive(AppManager.getInstance().getContext(), null);
        return isNetworkConnected();
    }
}
