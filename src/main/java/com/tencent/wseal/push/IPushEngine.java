/*
 * Contract for a push connection: open it on an endpoint with a network type, send timeout and
 * protocol wrapper, then wake it or close it.
 */
package com.tencent.wseal.push;

import android.content.Context;

public interface IPushEngine {
	public static final int ENGINE_RUNNING = 0;
	public static final int ENGINE_ERROR = 12;
	boolean open(Context context, NetEndInfo info, int netType,
			int sendTmeOut, IProtocolWrapper protocolWrapper);
	int wakeup();
	void closeConn();
}
