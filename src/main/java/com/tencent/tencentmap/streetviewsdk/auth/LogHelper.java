/*
 * Passes each message to LogUtil.logStreet unchanged.
 */
package com.tencent.tencentmap.streetviewsdk.auth;

import com.tencent.tencentmap.streetviewsdk.util.LogUtil;

public class LogHelper {

	public static void log(String msg) {
		LogUtil.logStreet(msg);
	}
}
