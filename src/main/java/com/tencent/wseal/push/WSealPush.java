/*
 * Static entry point for the host app: setters keep server and user settings in static fields,
 * startPushService copies them into the extras that start PushService, stopPushService and
 * changeUin announce changes by permission-guarded broadcast, and showPushMsg posts a builder as a
 * system notification.
 */
package com.tencent.wseal.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.tencent.wseal.utils.QLog;

public class WSealPush {

	/**
	 * These values are read only when startPushService runs, so set them before calling it.
	 */
	public static String m_host = "";
	public static int m_port = 0;
	public static String m_uin = "0";
	public static Boolean m_debugmode = false;
	public static String m_deviceId = "0";
	public static String m_bid = "0";
	public static Boolean m_reboot = false;

	//change uin
	public static void changeUin(Context ctx, String uin){
		QLog.startQLog();
		Intent intent = new Intent("com.tencent.wseals.ACTION_PUSH_CHANGE_UIN");
		intent.putExtra("uin", uin);
		ctx.sendBroadcast(intent,"android.permission.changeuin");
	}
	
	public static void setBid(String bid) {
		m_bid = bid;
	}

	public static void setDebugMode(Boolean debugMode) {
		m_debugmode = debugMode;
	}

	public static void setDeviceId(String id) {
		m_deviceId = id;
	}

	public static void setPushServer(String host, int port) {
		m_host = host;
		m_port = port;
	}

	public static void setReboot(Boolean reboot) {
		m_reboot = reboot;
	}

	public static void setUin(String uin) {
		m_uin = uin;
	}


	public static void showPushMsg(Context context,
			WSealBasicNotificationBuilder builder) {
		NotificationManager nm = (NotificationManager) (context
				.getSystemService(Context.NOTIFICATION_SERVICE));
		// App_name holds a string resource id; the unset value 0 makes getString throw
		// Resources.NotFoundException.
		String title = context.getResources().getString(builder.getApp_name());
		Notification n = new Notification(builder.getLogo(), title,
				System.currentTimeMillis());

		n.flags = builder.getFlags();
		n.ledARGB = Color.BLUE;
		n.ledOffMS = 200;
		n.ledOnMS = 150;
		n.defaults |= builder.getDefaults();
		// A null or "default" sound adds the default sound, "vibra" adds vibration, and any other
		// value returns without showing anything.
		if (builder.getSound() == null) {
			n.defaults |= Notification.DEFAULT_SOUND;
		} else if (builder.getSound().equals("default")) {
			n.defaults |= Notification.DEFAULT_SOUND;
		} else if (builder.getSound().equals("vibra")) {
			n.defaults |= Notification.DEFAULT_VIBRATE;
		} else {
			return;
		}
		Intent intent = builder.getIntent();
		// The msg_id hash serves as both request code and notification id, so a newer message with
		// the same id replaces the shown one, and FLAG_UPDATE_CURRENT gives it the new intent.
		PendingIntent pt = PendingIntent.getActivity(context, builder
				.getMsg_id().hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(context, title, builder.getMsg(), pt);
		PushConstants.pushLog("show notification, msg_id:"
				+ builder.getMsg_id() + ", hash code:"
				+ builder.getMsg_id()
						.hashCode());
		nm.notify(builder.getMsg_id().hashCode(), n);
	}

	public static void startPushService(Context ctx,Bundle extras) {
		QLog.startQLog();
		Intent intent = new Intent();
		intent.setClass(ctx, PushService.class);
		// A caller's bundle is written into directly, and its host, port, uin and the other listed
		// keys are overwritten.
		if (extras == null){
			extras = new Bundle();
		}
		
		PushConstants.pushLog("put params for start service");
		extras.putString("host", m_host);
		extras.putInt("port", m_port);
		extras.putString("uin", m_uin);
		extras.putBoolean("debug", m_debugmode);
		extras.putString("devid", m_deviceId);
		extras.putString("bid", m_bid);
		extras.putBoolean("reboot", m_reboot);
		extras.putBoolean("pushon", true);
		if (extras != null) {
			intent.putExtras(extras);
		}
		ctx.startService(intent);
	}

	public static void stopPushService(Context ctx,Bundle extras) {
		Intent intent = new Intent("com.tencent.wseals.ACTION_PUSH_CHANGE_PUSHON");
		intent.putExtra("pushon", false);
		ctx.sendBroadcast(intent,"android.permission.stopservice");
		// The pushon false broadcast is sent before the request to stop the service.
		intent = new Intent(ctx, PushService.class);
		ctx.stopService(intent);
	}
}
