/*
 * Compares the cached reminders with the current local time. For the first reminder that matches,
 * it calls ReminderAlertManager.stopAlarm, asks the system to close its dialogs, starts the alert
 * service, and opens an alert screen. The service and the screen both get the reminder as a
 * serialized extra under "alert_reminder". The full-screen alert is used when the keyguard
 * restricts input, and the plain dialog otherwise.
 */
package com.tencent.qqhouse.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqhouse.model.pojo.Reminder;
import com.tencent.qqhouse.model.pojo.ReminderList;
import com.tencent.qqhouse.service.ReminderAlertManager;
import com.tencent.qqhouse.service.ReminderAlertService;
import com.tencent.qqhouse.ui.view.ReminderDialog;
import com.tencent.qqhouse.ui.view.ReminderDialogFullScreen;
import com.tencent.qqhouse.utils.DataCache;

import java.util.Calendar;
import java.util.List;

public class TimeTickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on each minute tick; the kill action raises no alert. A reminder fires when day of
        // month, hour and minute all equal the current ones; month and year are not compared.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            ReminderList list = DataCache.getReminderList();
            if (list != null) {
                List<Reminder> reminderList = list.getReminderList();
                if (reminderList != null && reminderList.size() > 0) {
                    Calendar calendar = Calendar.getInstance();
                    // DATE is the day of the month (1–31) and HOUR_OF_DAY runs 0–23. Example: a
                    // reminder with day 15, hour 9 and minute 30 matches at 09:30 on the 15th.
                    int day = calendar.get(Calendar.DATE);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    for (Reminder reminder : reminderList) {
                        if (day == reminder.getDay() && hour == reminder.getHour() && minute == reminder.getMinute()) {
                            // The alarm is stopped before the new alert service starts.
                            ReminderAlertManager.stopAlarm(context);
                            // Asks the system to dismiss open system dialogs, such as the
                            // notification shade, before the alert screen opens.
                            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                            // Example: when the lock screen is showing and input is restricted,
                            // ReminderDialogFullScreen is chosen; otherwise ReminderDialog is.
                            Class<?> alertActivity = km.inKeyguardRestrictedInputMode() ? ReminderDialogFullScreen.class : ReminderDialog.class;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("alert_reminder", reminder);
                            Intent alert = new Intent(context, ReminderAlertService.class);
                            alert.putExtras(bundle);
                            context.startService(alert);
                            Intent intent2 = new Intent(context, alertActivity);
                            intent2.putExtras(bundle);
                            // NEW_TASK is needed to start an activity from a receiver's
                            // non-activity context. NO_USER_ACTION suppresses the user-leave hint
                            // for the activity being moved to the background.
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            context.startActivity(intent2);
                            // At most one reminder fires per tick; any other reminder matching the
                            // same minute is skipped.
                            break;
                        }
                    }
                }
            }
        }
    }
}
