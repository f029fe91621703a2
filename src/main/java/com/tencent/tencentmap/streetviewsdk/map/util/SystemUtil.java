/*
 * Reports whether any network is connected by asking NetTypeUtil for the type and comparing it
 * with NET_NONE.
 */
package com.tencent.tencentmap.streetviewsdk.map.util;

import android.content.Context;

import com.tencent.tencentmap.streetviewsdk.util.NetTypeUtil;

public class SystemUtil {

	public static boolean hasNetworkConnection(Context context) {
		return NetTypeUtil.getNetType(context) != NetTypeUtil.NET_NONE;
	}
}
