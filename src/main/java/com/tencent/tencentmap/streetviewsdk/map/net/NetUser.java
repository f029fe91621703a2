/*
 * Base class for anything that sends one HTTP request at a time and gets the outcome through
 * onResult. Each send checks connectivity, takes a fresh id from a counter shared by every
 * instance, and passes itself to its own executor so the task can call back. The finishing task
 * reports only if this id still matches its own, so a newer send or a cancel makes any earlier
 * pending result be dropped.
 */
package com.tencent.tencentmap.streetviewsdk.map.net;

import android.content.Context;

import com.tencent.tencentmap.streetviewsdk.map.net.httpimpl.NetExecutorHttpImpl;
import com.tencent.tencentmap.streetviewsdk.map.util.SystemUtil;

public abstract class NetUser {
	private NetExecutor netExecutor = new NetExecutorHttpImpl();
	private int id;
	private static int idGen;
	private static byte[] idGenLock = new byte[0];

	public NetUser() {
		this(false);
	}

	public NetUser(boolean keepAlive) {
	}

	public abstract void onResult(boolean succ, byte[] data, String charset);

	public void sendGetRequest(final Context context, final String url, String userAgent, boolean retry) {
		sendRequest(context, true, url, userAgent, null, retry, false);
	}
	
   public void sendPostRequest(final Context context, final String url, String userAgent, 
    		byte[] postData, boolean retry, boolean keepAlive){
    	sendRequest(context, false, url, userAgent, postData, retry, keepAlive);
    }

	private void sendRequest(final Context context, final boolean isGetOrPost, final String url, 
			final String userAgent, final byte[] postData, final boolean retry, final boolean keepAlive) {
		// With no connection the failure is reported at once on the caller's thread, and the id is
		// left unchanged.
		if(!SystemUtil.hasNetworkConnection(context)){
			onResult(false, null, null);
			return;
		}
		synchronized (idGenLock) {
			idGen++;
			id = idGen;
		}
		netExecutor.execute(context, id, isGetOrPost, url, userAgent, postData, retry, keepAlive, this);
	}
	
	public void cancel(){
		netExecutor.cancel(id);
		// Setting the id to 0 means no later task can pass the id check, so a result still on its
		// way is not delivered.
		id = 0;
	}
	
	public int getId(){
		return id;
	}
	
}
