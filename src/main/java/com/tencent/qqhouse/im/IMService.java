/*
 * Runs IM message fetching in a background service started by AppManager. onCreate resets the
 * static session and subscribes to network changes and EventBus; onStartCommand starts one polling
 * thread whose task re-posts itself at the stored refresh interval. Push events for the current
 * account may show a local notification and trigger a network message load when they carry a newer
 * message ID. The firstRun flag is shared by the poll task and the network callback, so a
 * reconnect before the first poll does not trigger a refresh.
 */
package com.tencent.qqhouse.im;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.database.DatabaseManager;
import com.tencent.qqhouse.im.database.User;
import com.tencent.qqhouse.im.event.PushMessageEvent;
import com.tencent.qqhouse.im.prefs.ImPrefsStore;
import com.tencent.qqhouse.im.utils.IMLog;
import com.tencent.qqhouse.managers.systemBroadcastManagers.NetworkStatusBroadcastManager;
import com.tencent.qqhouse.utils.WeakHandler;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM后台service类
 */
public class IMService extends Service {
    private WeakHandler handler;
    private HandlerThread pollThread;
    /**
     * Stays true until the first poll task runs, whether or not the network was up.
     */
    private boolean firstRun = true;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private NetworkStatusBroadcastManager.NetworkStatusBroadcastReceiver networkReceiver = new NetworkStatusBroadcastManager.NetworkStatusBroadcastReceiver() {
        @Override
        public void onNetworkChanged(boolean connected) {
            // 网络连通且不是首次运行时立即刷新
            if (connected && !firstRun) {
                ImManager.getInstance().initMessageHandling(false);
                ImManager.getInstance().refreshUserInfo();
            }
        }
    };

    /**
     * Repeated startService calls reach onStartCommand each time; the null check keeps a single
     * thread and a single poll chain.
     */
    private void startPolling() {
        if (pollThread != null) {
            return;
        }
        pollThread = new HandlerThread("IMServiceThread");
        pollThread.start();
        handler = new WeakHandler(pollThread.getLooper());
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                if (NetworkStatusBroadcastManager.isNetworkConnected()) {
                    IMLog.debug("有网状态下执行IM轮询");
                    // The first poll passes false and later polls pass true; without a network the
                    // call is skipped but the chain continues.
                    if (firstRun)
                        ImManager.getInstance().initMessageHandling(false);
                    else
                        ImManager.getInstance().initMessageHandling(true);
                }
                firstRun = false;
                // The stored interval is in seconds: 30 gives a 30000 ms wait before the next
                // poll.
                handler.postDelayed(this,
                        ImPrefsStore.getRefreshInterval() * 1000);
            }
        };
        // The first poll waits 5 seconds after the service starts.
        handler.postDelayed(task, 5000L);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Clears the session left by an earlier instance of the service in this process, so
        // isReady reports false until it is filled again.
        ImSession.clearState();
        ImManager.getInstance().init();
        NetworkStatusBroadcastManager.registerReceiver(this, networkReceiver);
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startPolling();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkStatusBroadcastManager.unregisterReceiver(this, networkReceiver);
        // Removes pending poll tasks before quitting the thread, so no re-posted task outlives the
        // service.
        handler.removeCallbacksAndMessages(null);
        pollThread.quit();
        EventBus.getDefault().unregister(this);
        ImManager.getInstance().clearCache();
    }

    /**
     * POSTING runs this on whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void receiverXGMessage(PushMessageEvent pushMessageEvent) {
        if (pushMessageEvent.isForCurrentAccount()) {
            IMLog.debug("接收到信鸽通知");
            XGPushTextMessage pushMessage = pushMessageEvent.pushMessage;
            boolean clicked = pushMessageEvent.clicked;
            boolean showNotification = DevicePrefs.getMessageSwitch();
            // A local notification is shown only for messages not yet clicked and only while the
            // stored message switch is on.
            if (!clicked && showNotification) {
                XGLocalMessage local = new XGLocalMessage();
                local.setType(1);
                local.setTitle(pushMessage.getTitle());
                local.setContent(pushMessage.getContent());
                HashMap customContent = new HashMap<>();
                customContent.put("pt", "10");
                local.setCustomContent(customContent);
                local.setAction_type(1);
                XGPushManager.addLocalNotification(AppManager.getInstance().getContext(), local);
            }
            String jsonStr = pushMessage.getCustomContent();
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String pt = json.getString("pt");
                    long newMsgId = json.getLong("immsgid");
                    String msgId = ImPrefsStore.getLastIdByUsername(ImSession.userId);
                    // Loads from the network only when the stored last ID is lower: stored "120"
                    // with immsgid 125 loads, with 120 it does not. A missing pt or immsgid key
                    // throws JSONException, which is only printed.
                    if (pt.equals("10") && Long.valueOf(msgId) < newMsgId)
                    {
                        ImManager.getInstance().getMessageTaskManager().loadMessageListFromNet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static state shared across the process; the fields are volatile so writes on one thread are
     * seen by the poll thread and by event handlers.
     */
    public static class ImSession {
        public volatile static String userId;
        public volatile static User messageDao;
        public volatile static DatabaseManager.DatabaseConnection dataAccess;

        public static void clearState() {
            userId = null;
            dataAccess = null;
            messageDao = null;
        }

        /**
         * True only when the user ID is non-empty and both database objects are set.
         */
        static boolean isReady() {
            return !TextUtils.isEmpty(userId) && dataAccess != null && messageDao != null;
        }
    }

}
