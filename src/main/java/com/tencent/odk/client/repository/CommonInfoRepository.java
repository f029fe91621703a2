/*
 * Supplies the shared fields stamped on each event, drawing them from OdkConfig, the package
 * manager, system settings, SharedPreferences and the user record held by EventDispatcher.
 * Process-wide static state holds the sequence counter, the session id with its last-activity
 * time, and cached copies of the persisted machine id and the stored "qq" string. getSessionId
 * creates a session on first demand, and updateCommonInfo starts a new one when a page is entered
 * after more than 30 minutes of inactivity. Only the machine id and the "qq" value are written to
 * preferences.
 */
package com.tencent.odk.client.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.odk.OdkConfig;
import com.tencent.odk.client.repository.vo.UserInfo2;
import com.tencent.odk.client.service.dispatch.EventDispatcher;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 每个事件都带的公共信息：应用、用户、会话、序号和机器码
 */
public class CommonInfoRepository {
    private static final String PREFS_NAME = "odk_common";
    /**
     * 超过该时长没有进入页面，下次进入页面时开始新会话
     */
    private static final long SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000L;

    private static final Random random = new Random();
    /**
     * Starts at 0 for each process, so the first event gets index 1; incrementAndGet keeps indexes
     * unique across threads.
     */
    private static final AtomicLong index = new AtomicLong(0);
    /**
     * 0 marks that no session has started yet; startNewSession never produces 0.
     */
    private static volatile long sessionId = 0;
    private static volatile long lastActiveTime = 0;
    private static volatile String machineId;
    private static volatile String qqNumber;

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * InitTask 之前用户记录还不存在，此时返回 null
     */
    private static UserInfo2 queryUser(Context ctx) {
        // Any exception from the dispatcher, not only a missing record, is treated as no user, so
        // the callers below fall back to their defaults.
        try {
            return EventDispatcher.getInstance(ctx).queryUser();
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getAppKey(Context ctx) {
        return OdkConfig.getAppKey(ctx);
    }

    public static String getAppVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getChannel(Context ctx) {
        return OdkConfig.getInstallChannel();
    }

    public static String getCustomUserId(Context ctx) {
        return OdkConfig.getCustomUserId();
    }

    public static long getDataTimestamp(Context ctx) {
        UserInfo2 user = queryUser(ctx);
        return user == null ? 0 : user.getTimestamp();
    }

    public static String getUserId(Context ctx) {
        UserInfo2 user = queryUser(ctx);
        // Until the user record exists, the persisted machine id is returned as the user id.
        return user == null ? getMachineId(ctx) : user.getUid();
    }

    public static long getUserType(Context ctx) {
        UserInfo2 user = queryUser(ctx);
        return user == null ? 0 : user.getUserType();
    }

    public static String getDeviceId(Context ctx) {
        try {
            return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 每次调用取下一个序号
     */
    public static long getIndex(Context ctx) {
        return index.incrementAndGet();
    }

    /**
     * 机器码首次使用时生成并保存，之后不变
     */
    public static synchronized String getMachineId(Context ctx) {
        // The cache is checked first, so once an id is known the preferences are not read again in
        // this process; synchronized so that two first callers cannot generate and save different
        // ids.
        if (TextUtils.isEmpty(machineId)) {
            SharedPreferences prefs = getPrefs(ctx);
            machineId = prefs.getString("mid", "");
            if (TextUtils.isEmpty(machineId)) {
                // A random UUID with its dashes removed gives 32 hex characters; commit writes it
                // synchronously before returning.
                machineId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("mid", machineId).commit();
            }
        }
        return machineId;
    }

    public static String getQqNumber(Context ctx) {
        // A stored null is cached as null, so the preferences are read again on every call until a
        // value is set.
        if (qqNumber == null) {
            qqNumber = getPrefs(ctx).getString("qq", null);
        }
        return qqNumber;
    }

    public static void setQqNumber(Context ctx, String qq) {
        qqNumber = qq;
        getPrefs(ctx).edit().putString("qq", qq).commit();
    }

    public static long getSessionId(Context ctx) {
        if (sessionId == 0) {
            startNewSession(ctx);
        }
        return sessionId;
    }

    /**
     * 新会话取一个新的随机会话 ID
     */
    public static void startNewSession(Context ctx) {
        // nextInt(Integer.MAX_VALUE - 1) yields 0 to 2147483645, so ids fall in 1 to 2147483646
        // and never equal the unstarted marker 0.
        sessionId = 1 + random.nextInt(Integer.MAX_VALUE - 1);
        lastActiveTime = System.currentTimeMillis();
    }

    /**
     * 进入页面时调用：离开超过会话超时后开始新会话
     */
    public static void updateCommonInfo(Context ctx) {
        long now = System.currentTimeMillis();
        // Example: last activity 31 minutes ago exceeds the 30-minute limit, so a new session
        // starts; after 29 minutes the current session is kept. Either way lastActiveTime then
        // moves to now.
        if (sessionId == 0 || now - lastActiveTime > SESSION_TIMEOUT_MILLIS) {
            startNewSession(ctx);
        }
        lastActiveTime = now;
    }
}
