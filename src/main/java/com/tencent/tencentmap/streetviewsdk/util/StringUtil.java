package com.tencent.tencentmap.streetviewsdk.util;

public class StringUtil {

	/**
	 * Null and "" count as empty; blanks do not.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
