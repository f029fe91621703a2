/*
 * Runs one HTTP request on a background thread and reports to the requesting NetUser on the main
 * thread. doInBackground keeps the body and charset in fields for onPostExecute to read. When
 * retry is set, failures are retried after a pause, and the last retry swaps the host for a fixed
 * address.
 */
package com.tencent.tencentmap.streetviewsdk.map.net.httpimpl;

import android.content.Context;
import android.os.AsyncTask;

import com.tencent.tencentmap.streetviewsdk.map.net.NetUser;
import com.tencent.tencentmap.streetviewsdk.map.util.StringUtil;
import com.tencent.tencentmap.streetviewsdk.util.NetUtil;

import java.net.URL;

public class HttpTask extends AsyncTask<Context, Void, Boolean> {
	private String url;
	private String userAgent;
	private boolean retry;
	private boolean isGetOrPost;
	private byte[] postData;
	private byte[] data;
	private String charset;
	private int id;
	private NetUser user;
	private boolean keepAlive;
	
	private static final int RETRY_TIMES = 3;
	
	public HttpTask(int id, boolean isGetOrPost, String url, String userAgent, byte[] postData, 
			boolean retry, boolean keepAlive, NetUser user) {
		this.id = id;
		this.isGetOrPost = isGetOrPost;
		this.url = url;
		this.userAgent = userAgent;
		this.postData = postData;
		this.retry = retry;
		this.keepAlive = keepAlive;
		this.user = user;
	}
	
	private String getDirectUrl(String url) {
		String directUrl = null;
		try {
			URL url2 = new URL(url);
			String host = url2.getHost();
			int port = url2.getPort();
			if (port == -1) {
				port = 80;
			}
			if(url.indexOf(host+":"+port)!=-1){
				directUrl = url.replaceFirst(host+":"+port, "203.0.113.23:80");
			}else{
				directUrl = url.replaceFirst(host, "203.0.113.23:80");
			}
		} catch (Exception e) {}
		
		if(StringUtil.isEmpty(directUrl)){
			directUrl = url;
		}
		return directUrl;
	}

	@Override
	protected Boolean doInBackground(Context... param) {
		if(param==null || param.length!=1){
			return false;
		}
		final Context context = param[0];
		int times = 0;
		String _url = url;
		while(true){
			try {
				HttpResponse httpResponse = NetUtil.doGetOrPost(context, isGetOrPost, _url, userAgent, postData, keepAlive);
				data = httpResponse.data;
				charset = httpResponse.charset;
				return true;
			} catch (Exception e) {
				times++;
				// Failures one, two and three each sleep and retry, and the third also switches to
				// the direct URL; failure four gives up. That is at most four attempts, or one
				// with retry off.
				if(!retry || times>RETRY_TIMES || isCancelled()){
					return false;
				}else{
					try {
						Thread.sleep(2 * 1000);
					} catch (InterruptedException e1) {
					}
					if(times==3){
						_url = getDirectUrl(url);
					}
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The result is dropped if the user has since cancelled (id 0) or sent a newer request,
		// because either changes its id.
		if(user!=null && user.getId()==id){
			user.onResult(result, data, charset);
		}
	}
}
