package com.tencent.qqhouse.live.manager;

import android.os.Handler;
import android.os.Looper;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.live.util.LiveOrderHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reminders of booked live rooms: two minutes before a booked room starts, a local notification
 * opens the live list (push type -1). Bookings whose start has passed are dropped.
 */
public class LiveManager {

    private static final long REMIND_AHEAD_MILLIS = 2 * 60 * 1000L;

    private static final LiveManager INSTANCE = new LiveManager();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static LiveManager getInstance() {
        return INSTANCE;
    }

    /** Schedules again the reminders of the booked rooms that have not started yet. */
    public void init() {
        handler.removeCallbacksAndMessages(null);
        XGPushManager.clearLocalNotifications(AppManager.getInstance().getContext());
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> order : LiveOrderHelper.getOrders().entrySet()) {
            if (order.getValue() * 1000L <= now) {
                LiveOrderHelper.removeOrder(order.getKey());
            } else {
                addOrderRemind(order.getValue());
            }
        }
    }

    /** Reminds of a room that starts at startTime (seconds). */
    public void addOrderRemind(long startTime) {
        final long remindAt = startTime * 1000L - REMIND_AHEAD_MILLIS;
        handler.post(new Runnable() {
            @Override
            public void run() {
                XGLocalMessage message = new XGLocalMessage();
                message.setType(1);
                message.setTitle("直播提醒");
                message.setContent("您预约的直播即将开始");
                HashMap<String, Object> custom = new HashMap<String, Object>();
                custom.put("pt", -1);
                message.setCustomContent(custom);
                if (remindAt > System.currentTimeMillis()) {
                    Date date = new Date(remindAt);
                    message.setDate(new SimpleDateFormat("yyyyMMdd", Locale.US).format(date));
                    message.setHour(new SimpleDateFormat("HH", Locale.US).format(date));
                    message.setMin(new SimpleDateFormat("mm", Locale.US).format(date));
                }
                XGPushManager.addLocalNotification(AppManager.getInstance().getContext(), message);
            }
        });
    }
}
