/*
 * Callback contract for handing one user's batch of push message strings to a listener.
 */
package com.tencent.wseal.push;

import java.util.ArrayList;

public interface INotifyListener {
	public abstract int onReceivedPushMsg(String uin, ArrayList<String> userPushMsg);
}
