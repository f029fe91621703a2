package com.tencent.tencentmap.streetviewsdk.auth;

import android.content.Context;

/**
 * Application context, set when a SosoStreetView is built.
 */
public class GlobalInfo {
	public static Context mContext;
}
