/*
 * Plain holder for a push endpoint: host, port, auth string, connection time and state.
 */
package com.tencent.wseal.push;

public class NetEndInfo {
	boolean isDebug = false;
	public static final int NEI_STATE_IDLE = 1;
	public String host;
	public int port;
	long establishTime; // 连上的时间
	int state = NEI_STATE_IDLE;
	public String auth = "";
}
