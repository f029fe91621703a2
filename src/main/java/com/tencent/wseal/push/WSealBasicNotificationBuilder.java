package com.tencent.wseal.push;

import android.app.Notification;
import android.content.Intent;

/**
 * Holds the settings for one notification; WSealPush.showPushMsg reads them.
 */
public class WSealBasicNotificationBuilder {

	/**
	 * 在界面上显示的通知标题
	 */
	private int app_name;

	/**
	 * 在界面上显示的通知图标
	 */
	private int logo;

	/**
	 * 在界面上显示的通知内容
	 */
	private String msg;

	/**
	 * pushMsg对应的id
	 */
	private String msg_id;

	/**
	 * 在界面上显示的通知声音
	 * 
	 * "default"/"vibra"
	 */
	private String sound;

	/**
	 * Wrapped as given in the PendingIntent that is fired when the notification is tapped.
	 */
	private Intent intent;

	/**
	 * <br>
	 * {@link Notification#DEFAULT_ALL} 使用所有默认值；<br>
	 * {@link Notification#DEFAULT_VIBRATE}
	 * 
	 * 使用默认震动；<br>
	 * {@link Notification#DEFAULT_SOUND} 使用默认声音；<br>
	 * {@link Notification#DEFAULT_LIGHTS}
	 * 使用默认闪灯；<br>
	 */
	private int defaults = Notification.DEFAULT_LIGHTS;
	/**
	 * <br>
	 * {@link Notification#FLAG_SHOW_LIGHTS}
	 * 三色灯提醒，在使用三色灯提醒时候必须加该标志符；<br>
	 * {@link Notification#FLAG_AUTO_CANCEL} 该通知能被状态栏的清除按钮给清除掉；
	 * <br>
	 * {@link Notification#FLAG_FOREGROUND_SERVICE}
	 * 前台服务,advance kill不会杀掉带该属性的进程；<br>
	 * {@link Notification#FLAG_INSISTENT} 重复播放Notification的声音，直到notification被展开；
	 * <br>
	 * {@link Notification#FLAG_NO_CLEAR} 该通知不能被状态栏的清除按钮给清除掉；<br>
	 * {@link Notification#FLAG_ONGOING_EVENT}
	 * 通知放置在正在运行，不能被用户取消的（一般后台服务会使用）；<br>
	 * {@link Notification#FLAG_ONLY_ALERT_ONCE}
	 * 声音，震动，味票只出现一次；下次再弹出不会再弹出声音，震动等，这要用于连续更新的情况；<br>
	 */
	private int flags = Notification.FLAG_AUTO_CANCEL;

	/**
	 * A string resource id, resolved through the context's resources when shown.
	 */
	public int getApp_name() {
		return app_name;
	}

	/**
	 * OR-ed into the notification defaults; DEFAULT_LIGHTS unless changed.
	 */
	public int getDefaults() {
		return defaults;
	}

	public int getFlags() {
		return flags;
	}

	public Intent getIntent() {
		return intent;
	}

	public int getLogo() {
		return logo;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Its hashCode is the notification id and request code, so it must be non-null; equal ids
	 * replace the earlier notification.
	 */
	public String getMsg_id() {
		return msg_id;
	}

	/**
	 * Only null, "default" and "vibra" lead to a notification; any other value makes showPushMsg
	 * return without showing anything.
	 */
	public String getSound() {
		return sound;
	}

	public void setApp_name(int appName) {
		this.app_name = appName;
	}

	public void setDefaults(int defaults) {
		this.defaults = defaults;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public void setLogo(int logo) {
		this.logo = logo;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setMsg_id(String msgId) {
		this.msg_id = msgId;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

}
