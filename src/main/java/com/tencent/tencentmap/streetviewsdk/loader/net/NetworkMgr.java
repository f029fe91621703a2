/*
 * Queues URL requests and runs them one at a time, oldest first, on a background thread, passing
 * each response stream or error to the observer given with that URL. request passes the URL
 * through Authentication.packageUrl, starts the worker if needed and appends to the list. run
 * takes entries and waits on the thread's monitor when the list is empty, woken by notifyThread.
 * cancelAll drops pending entries and stops the worker, and a later request starts a new one.
 */
package com.tencent.tencentmap.streetviewsdk.loader.net;

import com.tencent.tencentmap.streetviewsdk.auth.Authentication;
import com.tencent.tencentmap.streetviewsdk.util.LogUtil;
import com.tencent.tencentmap.streetviewsdk.util.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.LinkedList;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class NetworkMgr implements Runnable {
	public static final String HOST = "http://sv1.streetview.example/";
	public static final String HOST_XML = "http://sv.streetview.example/";
	public static final String HOST_THUMB = "http://sv0.streetview.example/";
	public static final String PLATFORM = "android";
	private LinkedList<NetRequest> mRequestList = new LinkedList<NetworkMgr.NetRequest>();
	/**
	 * Written only under the worker thread's monitor, so notifyThread can see it true only once
	 * the worker has entered wait.
	 */
	private boolean mIsWaiting;
	private volatile boolean mIsRunning;
    private volatile Thread mThread;

	public NetworkMgr () {
		// mIsRunning is still false, so this thread's run loop exits at once; request starts the
		// working thread through startThread.
		mThread = new Thread(this);
		mThread.start();
	}
	
	private void addRequest(String url, INetworkObserver listener) {
		synchronized (mRequestList) {
			NetRequest task = new NetRequest(url, listener);
			mRequestList.add(task);
			LogUtil.i("isWaiting:" + mIsWaiting);
		}
		// The worker checks the list while holding the thread monitor, so a new entry is either
		// found by that check or followed by this notify.
		notifyThread();
	}

	private void notifyThread() {
		synchronized (mThread) {
			if (mIsWaiting) {
				mThread.notify();
				LogUtil.i("thread notify");

				mIsWaiting = false;
			}
		}
	}

	private NetRequest getNextRequest() {
		synchronized (mRequestList) {
			return mRequestList.isEmpty()?null:mRequestList.remove();
		}
	}

	private void performRequest(NetRequest request) {
		LogUtil.i("performRequest");
		HttpURLConnection httpConn = null;
		InputStream is = null;

		try {
			httpConn = NetUtil.createAConnection(request.url);

			if (httpConn == null) {
				request.observer.onException(request.url, new Exception(
						"create HttpConn fail"));

				return;
			}

			int responseCode = httpConn.getResponseCode();

			if (responseCode == HttpStatus.SC_OK
					|| responseCode == HttpStatus.SC_PARTIAL_CONTENT) {
				String contentType = httpConn.getContentType();

				// For a WML content type the first response is dropped and the same URL is fetched
				// again; the second response's code and type are not checked.
				if (contentType != null && contentType.contains("vnd.wap.wml")) {
					httpConn.disconnect();
					// resend request
					httpConn = NetUtil.createAConnection(request.url);
					if (httpConn == null) {
						throw new IOException("create HttpConn fail");
					}
				}

				is = httpConn.getInputStream();
				int filesize = httpConn.getContentLength();

				// The finally block closes this stream once the observer returns, so the observer
				// must read it before then; an IOException it throws comes back to it through
				// onException.
				request.observer.onInputStream(filesize, is);

			} else {
				httpConn.disconnect();

				request.observer.onException(request.url, new Exception(
						"rc err"));
				LogUtil.i("httpConn responseCode err:"
						+ responseCode);
			}

		} catch (ClientProtocolException ex) {
			request.observer.onException(request.url, ex);
			LogUtil.i(ex.getMessage());
			ex.printStackTrace();
		} catch (IOException ex) {
			request.observer.onException(request.url, ex);
			LogUtil.i(ex.getMessage());
			ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
		
	}

	private class NetRequest {
		private INetworkObserver observer;
		private String url;

		private NetRequest(String url, INetworkObserver listener) {
			this.url = url;
			this.observer = listener;
		}
	}

	public interface INetworkObserver {
		public void onInputStream(int contentLen, InputStream in)
				throws IOException;

		public void onException(String url, Exception ex);
	}

	private void startThread() {
		mThread = new Thread(this);
		mIsRunning = true;
		mThread.start();
	}

	/**
	 * A request already in performRequest runs to its end; the interrupt wakes a sleeping or
	 * waiting worker, which then leaves its loop because mIsRunning is false.
	 */
	public void cancelAll() {
		synchronized (mRequestList) {
			mRequestList.clear();
			mIsRunning = false;

			if(mThread != null){
				mThread.interrupt();
			}
		}
	}

	public void request(String url, INetworkObserver listener) {
		synchronized (mRequestList) {
			// Checked under the list lock, which cancelAll also holds when it clears the flag, so
			// concurrent callers start at most one thread.
			if (!mIsRunning) {
				startThread();
			}
		}

		url = Authentication.packageUrl(url);
		LogUtil.logStreet("request url:" + url);
		addRequest(url, listener);
	}

	public void run() {
		Thread self = Thread.currentThread();
		// self == mThread stops an older worker once startThread has replaced it.
		while (mIsRunning && self == mThread) {
			try {
				Thread.sleep(200);
				NetRequest request;
				synchronized (self) {
					request = getNextRequest();
					if (request == null) {
						mIsWaiting = true;
						self.wait();
						LogUtil.i("thread wait");
					}
				}
				if (request != null) {
					performRequest(request);
					LogUtil.i("请求结束");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
