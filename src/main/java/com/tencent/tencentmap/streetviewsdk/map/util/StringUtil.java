/*
 * Forwards the emptiness check to the util package's StringUtil.isEmpty.
 */
package com.tencent.tencentmap.streetviewsdk.map.util;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return com.tencent.tencentmap.streetviewsdk.util.StringUtil.isEmpty(str);
	}
}
