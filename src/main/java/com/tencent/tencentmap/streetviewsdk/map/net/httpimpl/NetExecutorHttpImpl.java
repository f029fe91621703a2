/*
 * Runs each request as a new HttpTask given the application context, and remembers only the most
 * recently started task.
 */
package com.tencent.tencentmap.streetviewsdk.map.net.httpimpl;

import android.content.Context;

import com.tencent.tencentmap.streetviewsdk.map.net.NetExecutor;
import com.tencent.tencentmap.streetviewsdk.map.net.NetUser;

public class NetExecutorHttpImpl implements NetExecutor {
	private HttpTask httpTask;
	
	public void execute(Context context, int id, boolean isGetOrPost, String url, String userAgent, 
			byte[] postData, boolean retry, boolean keepAlive, NetUser user) {
		httpTask = new HttpTask(id, isGetOrPost, url, userAgent, postData, retry, 
				keepAlive, user);
		httpTask.execute(context.getApplicationContext());
	}

	/**
	 * Stops the last started task whatever id is passed; a task that execute replaced is not
	 * stopped here.
	 */
	public void cancel(int id) {
		if(httpTask!=null){
			httpTask.cancel(true);
			httpTask = null;
		}
	}

}
