/*
 * On boot, starts the time-tick service only when the cached reminder list holds at least one
 * reminder; on shutdown, stops that service. A null cached list, or a null or empty inner list,
 * means the service is not started, and any other broadcast action is ignored.
 */
package com.tencent.qqhouse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqhouse.model.pojo.Reminder;
import com.tencent.qqhouse.model.pojo.ReminderList;
import com.tencent.qqhouse.service.ServiceForTimeTickBroadcast;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.List;

public class BootBroadcastReceiver extends BroadcastReceiver{

    private static final String TAG = BootBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            LogUtils.logWarn(TAG, "开机服务自动启动.....");
            ReminderList list = DataCache.getReminderList();
            if (list != null) {
                List<Reminder> reminderList = list.getReminderList();
                if (reminderList != null && reminderList.size() > 0) {
                    context.startService(new Intent(context, ServiceForTimeTickBroadcast.class));
                }
            }
        } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            LogUtils.logWarn(TAG, "关机服务自动关闭.....");
            // Runs even if the service was never started at boot; stopService on a service that is
            // not running simply returns false.
            context.stopService(new Intent(context, ServiceForTimeTickBroadcast.class));
        }
    }
}
