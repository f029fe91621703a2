/*
 * Heartbeat reply, which carries only the common head; toString prints just that.
 */
package com.tencent.wseal.push.pushprotocol;

/**
 * 心跳包返回
 */
public class StHeartResponse extends StMessage {

	public StHeartResponse() {
		super();
	}

	@Override
	public String toString() {
		String ret = "";
		ret += head.toString();
		return ret;
	}

}
