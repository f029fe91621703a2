/*
 * Contract for starting an HTTP GET or POST tagged with a numeric id, and cancelling it by that
 * id.
 */
package com.tencent.tencentmap.streetviewsdk.map.net;

import android.content.Context;

public interface NetExecutor {
	public void execute(Context context, int id, boolean isGetOrPost, String url, String userAgent,
			byte[] postData, boolean retry, boolean keepAlive, NetUser user);
	public void cancel(int id);
}
