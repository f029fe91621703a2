/*
 * Classifies the active network into the three NET_ constants. A missing manager, no active
 * network or a network that is not connected gives NET_NONE. Wi-Fi gives NET_WIFI, and every other
 * connected type gives NET_MOBILE.
 */
package com.tencent.tencentmap.streetviewsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型: 无网络 0, 移动网络 3, WIFI 5
 */
public class NetTypeUtil {
	public static final int NET_NONE = 0;
	public static final int NET_MOBILE = 3;
	public static final int NET_WIFI = 5;

	public static int getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
	}
}
