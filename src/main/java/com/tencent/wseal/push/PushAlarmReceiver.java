/*
 * Receives the repeating alarm broadcast that PushManager registers and passes it to the
 * singleton's wakeUp, which either heartbeats or reconnects.
 */
package com.tencent.wseal.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver处理接受alarmManger定时事件
 */
public class PushAlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		PushManager.getInstance(context).wakeUp();
	}

}
