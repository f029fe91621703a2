/*
 * Collects device, display, network and app facts for the rest of the app, mostly through static
 * getters that reach the application context via AppManager. The device id, MAC address and model
 * name are cached in static fields and also persisted through DevicePrefs, so a value found once
 * is reused by later processes. Generated or empty fallbacks fill in when the system returns
 * nothing usable. Screen size and dpi getters share static fields that refreshDisplayMetrics
 * rewrites, while the unit converters read fresh metrics on each call. Further helpers build the
 * user-agent parameter string, hash files, classify the network and drive the keyboard and dialer.
 */
package com.tencent.qqhouse.utils;

import android.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.login.QQLoginHelper;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.SessionStateManager;
import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.receiver.NetStatusReceiver;
import com.tencent.qqhouse.ui.view.TipsToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oicq.wlogin_sdk.request.WtloginHelper;

public class DeviceInfoUtils {

    /**
     * Process-wide caches filled on first use; a null string field means the value has not yet
     * been looked up in this process.
     */
    private static String deviceId = null;
    private static String macAddress = null;
    private static String packageName = null;
    private static String storageDir = null;
    /**
     * Rewritten by every refreshDisplayMetrics call and zero until the first one, which is what
     * getDensityDpi tests for.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static float density = 0;
    private static int densityDpi = 0;
    private static String channel;
    /**
     * Cached IMSI; once non-null, including the empty string, getImsi returns it without querying
     * again.
     */
    private static String subscriberId = null;
    /**
     * Records the primary TelephonyManager result before any dual-SIM fallback replaces
     * subscriberId.
     */
    private static String subscriberIdBackup = null;
    /**
     * Records the dual-SIM lookup result; set only when the primary result was null or empty.
     */
    private static String subscriberIdFallback = null;

    /**
     * Rejects null, empty, the fixed all-zero string and any purely numeric id whose value is
     * zero, so "0" and "0000" are both unusable.
     */
    private static boolean isInvalidId(String id) {
        if (id == null || id.equals("") || id.equals("000000000000000") || isZeroNumber(id)) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isAllDigits(String id) {
        int n = id.length();
        // Scans from the last character back; an empty string has no characters and counts as all
        // digits.
        for (int i = n; --i >= 0;) {
            if (!Character.isDigit(id.charAt(i)))
                return false;
        }
        return true;
    }

    private static boolean isZeroNumber(String id) {
        try {
            // Only all-digit strings are parsed; a digit string too long for a long throws
            // NumberFormatException, which is caught, so such an id counts as non-zero and valid.
            if (isAllDigits(id)) {
                long pid = Long.valueOf(id);
                if (pid == 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resolves in order: in-memory cache, persisted value, system device id, then a generated id;
     * a valid system id or a generated one is persisted so later processes reuse it.
     */
    public static String getDeviceId() {
        if (deviceId == null) {
            String id = DevicePrefs.getImei();
            if (isInvalidId(id)) {
                TelephonyManager tm = (TelephonyManager) AppManager.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    // getDeviceId can throw, for example without phone permission; the failure is
                    // handled exactly like getting no id.
                    id = tm.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                    id = null;
                }
                if (!isInvalidId(id)) {
                    deviceId = id;
                    DevicePrefs.setImei(deviceId);
                } else {
                    Random random = new Random();
                    // The generated id is the current time in milliseconds followed by a random
                    // number in 0..999999 with no padding, e.g. time 123456 and random 42 give
                    // "12345642".
                    deviceId = System.currentTimeMillis() + "" + random.nextInt(1000000);
                    DevicePrefs.setImei(deviceId);
                }
            } else {
                deviceId = id;
            }
        }
        // Re-checks the cached value; an id generated here is kept only in memory and is not
        // written to DevicePrefs.
        if (isInvalidId(deviceId)) {
            Random random = new Random();
            deviceId = System.currentTimeMillis() + "" + random.nextInt(1000000);
        }
        return deviceId;
    }
    
    /**
     * Prefers the logged-in user's cached account, then the login helper's last-login account, and
     * falls back to the persisted id from DevicePrefs when both are empty.
     */
    public static String getAccount() {
        WtloginHelper helper = QQLoginHelper.getInstance().getWtLoginHelper();
        if (UserInfoCache.getInstance().getUserInfo() != null && !TextUtils.isEmpty(UserInfoCache.getInstance().getUserInfo().getAccount())) {
            return UserInfoCache.getInstance().getUserInfo().getAccount();
        } else if (helper != null && helper.GetLastLoginInfo() != null && !TextUtils.isEmpty(helper.GetLastLoginInfo().mAccount)) {
            return helper.GetLastLoginInfo().mAccount;
        } else {
            return DevicePrefs.getHuid();
        }
    }
    
    public static String getCachedId() {
        return DevicePrefs.getHuid();
    }

    /**
     * Looked up once per process: an empty result is cached as "" and persisted, so this process
     * never repeats the wifi query, while a new process reads an empty stored value and queries
     * wifi again.
     */
    public static String getMacAddress() {
        if (macAddress == null) {
            String mac = DevicePrefs.getMac();
            if (mac == null || mac.equals("")) {
                WifiManager wifiManager = (WifiManager) AppManager.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo info = wifiManager.getConnectionInfo();
                    if (info != null) {
                        mac = info.getMacAddress();
                    }
                }
                if (mac == null || mac.equals("")) {
                    macAddress = "";
                } else {
                    macAddress = mac;
                }
                DevicePrefs.setMac(macAddress);
            } else {
                macAddress = mac;
            }
        }
        return macAddress;
    }

    public static String getPackageName() {
        if (packageName == null) {
            // Cached after the first call; the package name does not change while the process
            // runs.
            packageName = AppManager.getInstance().getContext().getPackageName();
        }
        return packageName;
    }

    /**
     * Width and height re-read the display on every call so rotation is reflected, unlike
     * getDensityDpi, which refreshes only while its cached value is zero.
     */
    public static int getScreenWidth() {
        refreshDisplayMetrics();
        return screenWidth;
    }

    public static int getScreenHeight() {
        refreshDisplayMetrics();
        return screenHeight;
    }

    public static void refreshDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        try {
            WindowManager wm = (WindowManager) AppManager.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
        } catch (Exception e) {
            e.printStackTrace();
            // The failed lookup is retried once with null checks; if it yields nothing, dm keeps
            // whatever values it held when constructed.
            WindowManager wm = (WindowManager) AppManager.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null && wm.getDefaultDisplay() != null) {
                wm.getDefaultDisplay().getMetrics(dm);
            }
        }

        int w = dm.widthPixels;
        int h = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;
        // Orders the two sides by orientation: landscape with w >= h stores the longer side as
        // width, anything else the shorter, e.g. 1920x1080 in landscape gives width 1920, height
        // 1080, and 1080x1920 in portrait gives width 1080, height 1920. A landscape report with w
        // < h also takes the portrait ordering.
        if (AppManager.getInstance().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && w >= h) {
            screenWidth = Math.max(w, h);
            screenHeight = Math.min(w, h);
        } else {
            screenWidth = Math.min(w, h);
            screenHeight = Math.max(w, h);
        }
    }

    public static int getDensityDpi() {
        if (densityDpi == 0) {
            refreshDisplayMetrics();
        }

        return densityDpi;
    }

    /**
     * Returns the first bucket whose upper bound the dpi does not exceed, e.g. 320 gives "xhdpi"
     * and 400 gives "xxhdpi"; anything above the largest constant gives "unknown".
     */
    public static String getDensityBucket() {
        String densityBucket;
        int dpi = getDensityDpi();
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            densityBucket = "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            densityBucket = "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            densityBucket = "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            densityBucket = "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            densityBucket = "xxhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXXHIGH) {
            densityBucket = "xxxhdpi";
        } else {
            densityBucket = "unknown";
        }

        return densityBucket;
    }

    /**
     * Reads fresh metrics from the given context on every call; nothing here is cached.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm;
    }

    /**
     * Reads the system status bar height via reflection; falls back to 38 px.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 38;
        try {
            // The internal dimen class's field holds a resource id, read from its string form and
            // then resolved to pixels for the current density; any failure keeps the fallback.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object obj = clazz.newInstance();
            int resId = Integer.parseInt(clazz.getField("status_bar_height").get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            // ignore
        }
        return statusBarHeight;
    }

    /**
     * dp to px
     */
    public static int dp2px(int dp) {
        // Adding 0.5 before the int cast rounds positive results to nearest, e.g. 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * getDisplayMetrics(AppManager.getInstance().getContext()).density + 0.5f);
    }

    /**
     * dp to px
     */
    public static int dp2px(float dp) {
        return (int) (getDisplayMetrics(AppManager.getInstance().getContext()).density * dp + 0.5f);
    }

    /**
     * px to dp
     */
    public static int px2dp(int px) {
        // Divides by density with the same rounding, e.g. 100 px at density 3 gives 33.33 + 0.5,
        // truncated to 33.
        return (int) (px / getDisplayMetrics(AppManager.getInstance().getContext()).density + 0.5f);
    }

    /**
     * sp to px
     */
    public static int sp2px(int sp) {
        // Uses scaledDensity, which also reflects the user's font-size setting, so results change
        // with that setting unlike dp2px.
        return (int) (sp * getDisplayMetrics(AppManager.getInstance().getContext()).scaledDensity + 0.5f);
    }

    /**
     * px to sp
     */
    public static int px2sp(int px) {
        return (int) (px / getDisplayMetrics(AppManager.getInstance().getContext()).scaledDensity + 0.5f);
    }

    /**
     * Cached after the first non-empty result and always ends with a separator, e.g. "/sdcard"
     * becomes "/sdcard/", so callers can append file names directly.
     */
    public static String getStorageDir() {
        if (storageDir == null || storageDir.equals("")) {
            storageDir = Environment.getExternalStorageDirectory().getPath();
            if (!storageDir.substring(storageDir.length() - 1).equals(File.separator)) {
                storageDir += File.separator;
            }
        }
        return storageDir;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Computed once and persisted; strips colons, braces, square brackets, spaces and both quote
     * characters from the model, e.g. "Model [A]" becomes "ModelA". These are the characters that
     * delimit the quoted string buildUaParams builds.
     */
    public static String getDeviceModelName() {
        String modelName = DevicePrefs.getProductType();
        if (TextUtils.isEmpty(modelName)) {
            modelName = Build.MODEL.replaceAll("[:{} \\[\\]\"\']*", "");
            DevicePrefs.setProductType(modelName);
        }
        return modelName;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager manager = ((InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE));
        // Does nothing when no view has focus, because the window token is taken from the focused
        // view.
        if (activity.getCurrentFocus() != null)
            manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static void toggleKeyboard(boolean isShown, View v) {
        InputMethodManager manager = ((InputMethodManager) AppManager.getInstance().getContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE));
        // The view is made focusable and given focus first, since the input method is shown for
        // the view that holds focus.
        if (isShown) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            v.requestFocusFromTouch();
            manager.showSoftInput(v, 0);
        } else {
            manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static boolean hasActiveSession() {
        return (AppManager.getInstance().getActiveCount() > 0);
    }

    public static boolean isReleaseBuild() {
        return false;
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

    /**
     * Produces a single-quoted, JSON-like string {'devua':'...','guid':'...','g_tk':'...'} with
     * devua and guid URL-encoded; if an exception occurs, the partial string built so far is
     * returned unclosed.
     */
    public static String buildUaParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("{'");
        try {
            sb.append("devua");
            sb.append("':'");
            int width = DeviceInfoUtils.getScreenWidth();
            int height = DeviceInfoUtils.getScreenHeight();
            String devModelName = DeviceInfoUtils.getManufacturer() + DeviceInfoUtils.getDeviceModelName();
            String osVersion = DeviceInfoUtils.getOsName()
                    + DeviceInfoUtils.getSdkVersion();
            // E.g. width 1080, height 1920, manufacturer "Acme", model "X1" and SDK 30 give
            // "appkft_1080_1920_AcmeX1_3.6.5_Android30" before encoding; the model part is the
            // stripped, persisted form from getDeviceModelName.
            sb.append(URLEncoder.encode("appkft_" + width + "_" + height + "_" + devModelName + "_3.6.5_" + osVersion, "utf-8"));
            sb.append("','");
            sb.append("guid");
            sb.append("':'").append(URLEncoder.encode(DeviceInfoUtils.getDeviceId(), "utf-8")).append("','")
                    .append("g_tk");
            sb.append("':'");
            sb.append(StringUtils.generateLoginHash());
            sb.append("'}");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Returns the package's last update time on API 9 and above, else the APK file's modification
     * time; 0 when the package lookup fails.
     */
    @SuppressLint("NewApi")
    public static long getAppInstallTime() {
        long time = 0;
        PackageManager pm = AppManager.getInstance().getContext().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= 9) {
                time = info.lastUpdateTime;
            } else {
                String pkgPath = AppManager.getInstance().getContext().getPackageManager().getApplicationInfo(getPackageName(), 0).sourceDir;
                File file = new File(pkgPath);
                time = file.lastModified();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Returns the zip entry time of classes.dex in the installed APK, 0 when that entry is
     * missing, and 1 when anything throws, so a failure can be told apart from a missing entry.
     */
    public static long getDexTimestamp() {
        long time = 0;
        boolean needReport = false;
        ZipFile zf = null;
        try {
            ApplicationInfo ai = AppManager.getInstance().getContext().getPackageManager()
                    .getApplicationInfo(AppManager.getInstance().getContext().getPackageName(), 0);
            zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            if (ze != null) {
                time = ze.getTime();
            }
        } catch (Throwable e) {
            needReport = true;
        } finally {
            try {
                if (zf != null) {
                    zf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return needReport ? 1 : time;
    }

    /**
     * Synchronized so concurrent first callers load the asset only once; any non-empty value,
     * including the default, stays cached for the rest of the process.
     */
    public static final synchronized String getChannel() {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        Properties ppt = new Properties();
        InputStream is = null;
        try {
            is = AppManager.getInstance().getContext().getAssets().open("channel.ini");
            // Reads the CHANNEL key from a properties-format asset; a missing asset or key leaves
            // channel empty, and the fixed default below applies.
            ppt.load(is);
            channel = ppt.getProperty("CHANNEL");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(channel)) {
            channel = "261";
        }

        return channel;
    }

    /**
     * Success paths cache the result, even "", but a thrown exception returns "" without caching,
     * so the next call queries again.
     */
    public static String getImsi() {
        if (subscriberId != null) {
            return subscriberId;
        }

        Context context = AppManager.getInstance().getContext().getApplicationContext();

        try {
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = tm.getSubscriberId();
        } catch (Exception e) {
            return "";
        }

        subscriberIdBackup = subscriberId;
        // Only an empty primary result triggers the dual-SIM lookup; a null from that lookup
        // becomes "" below.
        if (TextUtils.isEmpty(subscriberId)) {
            subscriberId = queryDualSimSubscriberId(context);
            subscriberIdFallback = subscriberId;
        }

        if (subscriberId == null) {
            subscriberId = "";
        }
        return subscriberId;
    }

    /**
     * Tries four vendor-specific dual-SIM lookups in order, each in its own try so a missing class
     * or method moves on to the next; the first non-empty id wins, and the last lookup's result is
     * returned as is, possibly null or empty.
     */
    @SuppressLint("WrongConstant")
    private static String queryDualSimSubscriberId(Context context) {
        String imsi = null;
        // 尝试 phone2 服务
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone2");
            imsi = tm.getSubscriberId();
            if (!TextUtils.isEmpty(imsi)) {
                return imsi;
            }
        } catch (Exception e) {
            // ignore
        }

        // 尝试 CPTelephonyManager 双卡接口
        try {
            Class<?> telephony_factory = Class.forName("com.yulong.android.telephony.CPTelephonyManager");
            if (telephony_factory != null) {
                Constructor<?> constructor = telephony_factory.getConstructor(Context.class);
                if (constructor != null) {
                    Object instance = constructor.newInstance(context);
                    Method methodGetId = telephony_factory.getDeclaredMethod("getDualSubscriberId", int.class);
                    if (methodGetId != null) {
                        methodGetId.setAccessible(true);
                        // This lookup passes slot index 2, while the later reflective lookups pass
                        // 1.
                        Object imsi2 = methodGetId.invoke(instance, 2);
                        if (imsi2 instanceof String || imsi2 instanceof R.integer) {
                            imsi = imsi2.toString();
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(imsi)) {
                return imsi;
            }
        } catch (Exception e) {
            // ignore
        }

        // 尝试 getSubscriberIdGemini
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method methodGetId = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", int.class);
            imsi = (String) methodGetId.invoke(tm, 1);
            if (!TextUtils.isEmpty(imsi)) {
                return imsi;
            }
        } catch (Exception e) {
            // ignore
        }

        // 尝试 MSimTelephonyManager
        try {
            Class<?> telephony_factory = Class.forName("android.telephony.MSimTelephonyManager");
            if (telephony_factory != null) {
                Constructor<?> constructor = telephony_factory.getConstructor(Context.class);
                if (constructor != null) {
                    Object instance = constructor.newInstance(context);
                    Method methodGetId = telephony_factory.getDeclaredMethod("getSubscriberId", int.class);
                    imsi = (String) methodGetId.invoke(instance, 1);
                }
            }
        } catch (Exception e) {
            // ignore
        }

        return imsi;
    }

    /**
     * Maps the receiver's static status fields: 0 and unrecognised statuses give "unknown", 1
     * gives "wifi", and 2 gives a generation prefix plus the APN name, e.g. subtype 4 with APN
     * "internet" gives "4g_internet".
     */
    public static String getNetworkType() {
        String netType = "unknown";
        if (NetStatusReceiver.netStatus == 0) {
            netType = "unknown";
        } else if (NetStatusReceiver.netStatus == 1) {
            netType = "wifi";
        } else if (NetStatusReceiver.netStatus == 2) {
            switch (NetStatusReceiver.netSubType) {
                case 0:
                    netType = "unknown";
                    break;
                case 2:
                    netType = "2g_" + NetworkProxyUtil.getApnName(AppManager.getInstance().getContext());
                    break;
                case 3:
                    netType = "3g_" + NetworkProxyUtil.getApnName(AppManager.getInstance().getContext());
                    break;
                case 4:
                    netType = "4g_" + NetworkProxyUtil.getApnName(AppManager.getInstance().getContext());
                    break;
                // Any subtype other than 0, 2, 3 or 4 is reported as 3G.
                default:
                    netType = "3g_" + NetworkProxyUtil.getApnName(AppManager.getInstance().getContext());
            }
        }
        return netType;
    }

    public static String getClientType() {
        String client = "app";

        return client;
    }

    /**
     * Streams the file in 1 KB chunks into an MD5 digest and returns 32 lowercase hex characters;
     * any failure, such as a missing file, yields null, and the stream is closed in every case.
     */
    public static String getFileMd5(String path) {
        InputStream fis = null;
        byte[] buffer = new byte[1024];
        int numRead = 0;
        String md5 = null;
        try {
            fis = new FileInputStream(path);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The loop ends after the read that returns -1; zero-length reads add nothing to the
            // digest.
            while (numRead != -1) {
                numRead = fis.read(buffer);
                if (numRead > 0) {
                    md.update(buffer, 0, numRead);
                }
            }
            md5 = bytesToHex(md.digest());
        } catch (Exception e) {
            // ignore
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }

        return md5;
    }

    private static String bytesToHex(byte[] data) {
        String ret = "";
        for (int i = 0; i < data.length; ++i) {
            // Adding 0x100 forces three hex digits, so dropping the first leaves a zero-padded
            // pair, e.g. 0x0A gives "10a" then "0a", and -1 masked to 255 gives "1ff" then "ff".
            ret += Integer.toString((data[i] & 0xFF) + 0x100, 16).substring(1);
        }
        return ret.toLowerCase(Locale.US);
    }

    /**
     * Defaults to true whenever the answer cannot be found: no manager, an empty process list, no
     * entry with this pid, or an exception. Otherwise it compares the process name, ignoring case,
     * with the fixed main-process name.
     */
    public static boolean isMainProcess(Context context) {
        boolean isMainProcess = true;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null || am.getRunningAppProcesses() == null
                    || am.getRunningAppProcesses().size() <= 0) {
                isMainProcess = true;
            } else {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info != null && info.pid == pid) {
                        isMainProcess = info.processName.equalsIgnoreCase("com.tencent.qqhouse");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isMainProcess = true;
        }

        return isMainProcess;
    }

    /**
     * False for null or empty text and for text containing the fixed placeholder phrase "暂无资料" (no
     * data); true otherwise.
     */
    public static boolean isMeaningfulText(String text) {
        boolean isEmpty = false;
        if (TextUtils.isEmpty(text) || text.contains("暂无资料")) {
            isEmpty = true;
        }

        return !isEmpty;
    }

    /**
     * Does nothing while SessionStateManager reports a dirty state; otherwise starts a direct call
     * to the number, or shows an error toast when no activity can handle the call intent.
     */
    public static void callPhone(Context context, String phone) {
        if (SessionStateManager.getInstance().isDirty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            TipsToast.getInstance().showError("请安装拨打电话的程序");
        }
    }
}
