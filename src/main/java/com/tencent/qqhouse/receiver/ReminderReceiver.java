/*
 * Handles a reminder broadcast: when the action matches and the app's own process is not running,
 * it shows the reminder and stores the current time in milliseconds under reminder_time. Any
 * exception, including one thrown by a null action, is only printed.
 */
package com.tencent.qqhouse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqhouse.prefs.Prefs;
import com.tencent.qqhouse.utils.DeviceUtils;
import com.tencent.qqhouse.utils.ReminderUtils;

public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action.equals("com.tencent.qqhouse.action.REMINDER_ARRIVED")) {
                if (!DeviceUtils.isAppRunning(context.getPackageName())) {
                    ReminderUtils.showReminder(context);
                    Prefs.putLong("reminder_time", System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
