/*
 * Turns system connectivity broadcasts into one connected-or-not callback. Callers subclass the
 * abstract receiver, pass it with a context to registerReceiver, and later pass the same receiver
 * and context to unregisterReceiver. On each connectivity broadcast, the receiver checks the
 * active network through the application context from AppManager.
 */
package com.tencent.qqhouse.managers.systemBroadcastManagers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.qqhouse.hotfix.AppManager;

/**
 * 系统网络状态广播：注册后在网络连通或断开时回调
 */
public class NetworkStatusBroadcastManager {

	public static abstract class NetworkStatusBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				// The flag comes from a fresh query of the active network, not from the intent's
				// extras.
				onNetworkChanged(isNetworkConnected());
			}
		}

		public abstract void onNetworkChanged(boolean connected);
	}

	public static void registerReceiver(Context context, NetworkStatusBroadcastReceiver receiver) {
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void unregisterReceiver(Context context, NetworkStatusBroadcastReceiver receiver) {
		context.unregisterReceiver(receiver);
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) AppManager.getInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network counts as disconnected, and so does one that exists but is not
		// connected yet.
		return info != null && info.isConnected();
	}
}
