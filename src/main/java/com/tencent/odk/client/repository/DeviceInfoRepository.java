/*
 * Reads device and environment fields from Build, Locale, TimeZone, system services and the file
 * system, with each getter standing alone. The telephony, network, memory and data-partition
 * getters catch every Throwable and return null (or -1 for the network type), so a missing
 * permission or service yields an absent value instead of an exception. Nothing is cached, and
 * each call queries the system again.
 */
package com.tencent.odk.client.repository;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tencent.odk.OdkConfig;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 设备信息，取不到的值返回 null（事件中不写该字段）
 */
public class DeviceInfoRepository {

    private static TelephonyManager getTelephony(Context ctx) {
        return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 1 表示 Android
     */
    public static long getOsType(Context ctx) {
        return 1;
    }

    public static String getOsVersion(Context ctx) {
        return Build.VERSION.RELEASE;
    }

    public static String getModel(Context ctx) {
        return Build.MODEL;
    }

    public static String getManufacturer(Context ctx) {
        return Build.MANUFACTURER;
    }

    /**
     * 系统中有 su 时视为已 root：1，否则 0
     */
    public static long getJailbreak(Context ctx) {
        // Checks the three directories in order and returns at the first su file found; the file
        // only has to exist, and its permissions are not checked.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return 1;
            }
        }
        return 0;
    }

    public static String getMcc(Context ctx) {
        try {
            String operator = getTelephony(ctx).getNetworkOperator();
            // The network operator string begins with the three-digit mobile country code, so only
            // its first three characters are kept; a null or shorter string yields null.
            return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : null;
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getOperator(Context ctx) {
        try {
            return getTelephony(ctx).getNetworkOperatorName();
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getCountry(Context ctx) {
        return Locale.getDefault().getCountry();
    }

    public static String getCountryName(Context ctx) {
        return Locale.getDefault().getDisplayCountry();
    }

    public static String getLanguage(Context ctx) {
        return Locale.getDefault().getLanguage();
    }

    public static String getTimeZone(Context ctx) {
        return TimeZone.getDefault().getID();
    }

    /**
     * 第一个非回环的 IPv4 地址
     */
    public static String getIpAddress(Context ctx) {
        try {
            // Walks every interface and address in system order and returns the first non-loopback
            // address whose raw form is 4 bytes, which is IPv4; 16-byte IPv6 addresses are
            // skipped. No interfaces or any exception gives null.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable t) {
            // 无网络接口
        }
        return null;
    }

    public static String getCpuInfo(Context ctx) {
        return Runtime.getRuntime().availableProcessors() + " " + Build.HARDWARE;
    }

    /**
     * 可用/总内存（MB）
     */
    public static String getRamInfo(Context ctx) {
        try {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            // 1048576 is 1024 * 1024, and integer division truncates to whole MB; for example,
            // 3221225472 bytes available of 6442450944 gives "3072/6144".
            return (info.availMem / 1048576) + "/" + (info.totalMem / 1048576);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 可用/总存储（MB）
     */
    public static String getRomInfo(Context ctx) {
        try {
            // Measures the internal data partition, not external storage; getAvailableBytes and
            // getTotalBytes need API 18 or later, and any failure yields null.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return (stat.getAvailableBytes() / 1048576) + "/" + (stat.getTotalBytes() / 1048576);
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getStorageDetail(Context ctx) {
        // Returns the external storage state string, not any size.
        return Environment.getExternalStorageState();
    }

    public static String getScreenResolution(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Width and height in pixels for the current configuration, joined by an asterisk, for
        // example "1080*2340".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getSdkVersion(Context ctx) {
        return "5.0.6";
    }

    private static NetworkInfo getActiveNetwork(Context ctx) {
        try {
            return ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 网络类型：-1 无网络，其余为 ConnectivityManager 的类型值
     */
    public static long getNetworkType(Context ctx) {
        NetworkInfo info = getActiveNetwork(ctx);
        // getType returns ConnectivityManager constants such as TYPE_MOBILE 0 or TYPE_WIFI 1; -1
        // appears only when there is no active network or the lookup failed.
        return info == null ? -1 : info.getType();
    }

    public static String getAccessPointName(Context ctx) {
        NetworkInfo info = getActiveNetwork(ctx);
        // Extra info of the active network, which on mobile is usually the access point name; null
        // when no network is active.
        return info == null ? null : info.getExtraInfo();
    }

    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    public static String getLaunchChannel(Context ctx) {
        // Same source as CommonInfoRepository.getChannel: the install channel from OdkConfig.
        return OdkConfig.getInstallChannel();
    }
}
