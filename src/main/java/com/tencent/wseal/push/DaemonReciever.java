/*
 * Receiver that starts logging and records every broadcast's action. Only for BOOT_COMPLETED does
 * it flag a reboot and start the push service with the application context.
 */
package com.tencent.wseal.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.wseal.utils.QLog;

public class DaemonReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        QLog.startQLog();
        QLog.d("WSeal", "phone reboot action: " + intent.getAction());
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            PushConstants.pushLog("receive phone reboot message");
            WSealPush.setReboot(true);
            WSealPush.startPushService(context.getApplicationContext(), null);
        }
    }

}
