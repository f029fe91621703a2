/*
 * Broadcasts that a group sign-up succeeded, with the group id under "group_id" on the
 * GROUP_SIGNUP_SUCCESS action, over LocalBroadcastManager using the context from AppManager.
 * Registered receivers filter on that action and post a runnable through AppManager that calls
 * onSignUpSuccess. The context and intent are passed on unchanged, so subclasses read the id
 * themselves.
 */
package com.tencent.qqhouse.managers.localBoradcastManagers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.qqhouse.hotfix.AppManager;

public class RouteSignUpBroadcastManager {

	private RouteSignUpBroadcastManager() {
	}

	public static RouteSignUpBroadcastManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static abstract class RouteSignUpSuccessBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if ("com.tencent.qqhouse.action.GROUP_SIGNUP_SUCCESS".equals(intent.getAction())) {
				AppManager.getInstance().post(new Runnable() {
					@Override
					public void run() {
						// The raw intent is handed over, so a subclass gets null from
						// getStringExtra("group_id") if no id was sent.
						onSignUpSuccess(context, intent);
					}
				});
			}
		}

		protected abstract void onSignUpSuccess(Context context, Intent intent);
	}

	public void registerReceiver(RouteSignUpSuccessBroadcastReceiver receiver) {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).registerReceiver(receiver, 
					new IntentFilter("com.tencent.qqhouse.action.GROUP_SIGNUP_SUCCESS"));
		}
	}

	public void unregisterReceiver(RouteSignUpSuccessBroadcastReceiver receiver) {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).unregisterReceiver(receiver);
		}
	}

	/**
	 * A null id is still broadcast.
	 */
	public void sendSignUpSuccess(String id) {
		Intent intent = new Intent("com.tencent.qqhouse.action.GROUP_SIGNUP_SUCCESS");
		intent.putExtra("group_id", id);
		LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).sendBroadcast(intent);
	}
	
	private static class SingletonHolder {
		private static final RouteSignUpBroadcastManager INSTANCE = new RouteSignUpBroadcastManager();
	}
}
