/*
 * A static holder for the running reminder alert service, so other code can stop its alarm without
 * a reference to the service.
 */
package com.tencent.qqhouse.service;

import android.content.Context;

/**
 * 持有正在运行的提醒服务，新提醒到来或用户关闭提醒时先停掉正在响的铃声
 */
public class ReminderAlertManager {

    private static ReminderAlertService alertService;

    static void attach(ReminderAlertService service) {
        alertService = service;
    }

    static void detach() {
        alertService = null;
    }

    /**
     * Does nothing when no service is attached.
     */
    public static void stopAlarm(Context context) {
        if (alertService != null) {
            alertService.stopAlarm();
        }
    }
}
