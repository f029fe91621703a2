/*
 * Spreads login and logout events to in-app listeners over LocalBroadcastManager, using the
 * context from AppManager. sendLogin and sendLogout broadcast bare intents with no extras. One
 * receiver registration covers both actions. onReceive picks the matching abstract callback and
 * runs it inside a runnable posted through AppManager. Any other action is ignored.
 */
package com.tencent.qqhouse.managers.localBoradcastManagers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.qqhouse.hotfix.AppManager;

public class LoginLocalBroadcastManager {

	public static abstract class LoginBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The LOGIN and LOGOUT branches exclude each other, so one intent triggers at most one
			// callback.
			if ("com.tencent.qqhouse.action.LOGIN".equals(intent.getAction())) {
				AppManager.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						onLogin();
					}
				});
			} else if ("com.tencent.qqhouse.action.LOGOUT".equals(intent.getAction())) {
				AppManager.getInstance().post(new Runnable() {
					@Override
					public void run() {
						onLogout();
					}
				});
			}
		}

		protected abstract void onLogin();
		protected abstract void onLogout();
	}

	private LoginLocalBroadcastManager() {

	}

	public static LoginLocalBroadcastManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void registerReceiver(LoginBroadcastReceiver receiver) {
		if(receiver != null) {
			// Both actions go on one filter, so a single registration and a single unregistration
			// cover login and logout together.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.tencent.qqhouse.action.LOGIN");
			intentFilter.addAction("com.tencent.qqhouse.action.LOGOUT");
			LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).registerReceiver(receiver, intentFilter);
		}
	}

	public void unregisterReceiver(LoginBroadcastReceiver receiver) {
		if(receiver != null) {
			LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).unregisterReceiver(receiver);
		}
	}

	/**
	 * The intent has no extras, so receivers learn only that a login happened, not who logged in.
	 */
	public void sendLogin() {
		LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).sendBroadcast(new Intent("com.tencent.qqhouse.action.LOGIN"));
	}
	
	public void sendLogout() {
		LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).sendBroadcast(new Intent("com.tencent.qqhouse.action.LOGOUT"));
	}
	
	private static class SingletonHolder {
		private static final LoginLocalBroadcastManager INSTANCE = new LoginLocalBroadcastManager();
	}
}
