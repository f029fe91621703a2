/*
 * Implements IPushEngine by HTTP polling. open keeps the endpoint and protocol wrapper, builds a
 * client with 30-second connect and read timeouts, and schedules SendRecvTask 500 ms later and
 * then every 60000 ms. Each run posts to a URL built from PushConfig's bid, device id and uin plus
 * the endpoint's auth, and passes a non-empty trimmed response body to the protocol wrapper.
 * timerLock keeps a poll and wakeup's rescheduling from overlapping, and closeConn stops the timer
 * and releases the connection.
 */
package com.tencent.wseal.push;

import android.content.Context;

import com.tencent.wseal.utils.WakeLockUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 为推送服务组件提供通讯消息服务(HTTP轮询实现)
 *
 * */
public class PushPollingEngine implements IPushEngine {

	/** 连接超时常数 */
	private final static int POLLING_CONNECT_TIMEOUT = 30000;
	/** 读取超时常数 */
	private final static int POLLING_READ_TIMEOUT = 30000;

	/** pushEngine 基本字段 */
	Context ctx;
	NetEndInfo info;
	IProtocolWrapper protocolWrapper;
	/** 定时器 */
	Timer timer = new Timer();
	/** httpClient */
	private HttpClient httpClient;
	/** httpPost */
	private HttpPost httpPost;
	/** 心跳包发送任务 */
	SendRecvTask srtask;
	/** LOCK */
	Object timerLock = new Object();

	/**
	 * 初始化

	 */
	private void initHttpClient() {

		if (httpClient == null) {
			BasicHttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params,
					POLLING_CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(http_params,
					POLLING_READ_TIMEOUT);
			httpClient = new DefaultHttpClient(http_params);
		}
	}

	/**
	 * Returns true once an exchange completes, whatever the HTTP status, and false on any protocol
	 * or I/O error. The wake lock is held for the whole request.
	 */
	final boolean pollingHttpMsg() {
		WakeLockUtil.acquireWakeLock(ctx);
		boolean ret;
		try {
			// 握手包
			String did = PushConfig.m_deviceId;
			String auth = info.auth;
			String uin = PushConfig.m_uin;
			String url = "http://poll.example/push/conn?bid=%s&did=%s&auth=%s&uin=%s";
			url = String.format(url, PushConfig.m_bid, did, auth, uin);
			httpPost = new HttpPost(url);

			HttpResponse response = httpClient.execute(httpPost);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				ByteArrayOutputStream result = new ByteArrayOutputStream();

				byte[] byteArray = new byte[4096];
				int i = -1;
				// Reads the whole body in 4096-byte chunks before decoding it as one string.
				while ((i = inputStream.read(byteArray)) != -1) {
					result.write(byteArray, 0, i);
				}

				String orderInfo = result.toString().trim();
				if (orderInfo != null && !orderInfo.equals("")) {
					if (protocolWrapper != null) {
						protocolWrapper.onRecvData(orderInfo.getBytes());
					}
				}else{
					return true;
				}
			}
			ret = true;
		} catch (UnsupportedEncodingException e) {
			return false;
		} catch (ClientProtocolException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			// finally runs on every path, including the early return for an empty body, so the
			// wake lock is released and the request aborted each time.
			WakeLockUtil.releaseWakeLock();
			httpPost.abort();
			httpPost = null;
		}

		return ret;
	}

	@Override
	public void closeConn() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (httpPost != null) {
			httpPost.abort();
		}

		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	@Override
	public boolean open(Context context, NetEndInfo serverInfo, int bufferSize, int timeout,
			IProtocolWrapper protocolWrapper) {
		this.info = serverInfo;
		this.ctx = context;
		this.protocolWrapper = protocolWrapper;

		initHttpClient();
		srtask = new SendRecvTask();
		timer.schedule(srtask, 500, 60000L);

		// Always returns false, which PushManager stores as isInited.
		return false;

	}

	@Override
	public int wakeup() {

		synchronized (timerLock) {
			// Returns 12 when open has not run or closeConn has cleared the timer. Otherwise the
			// current task is replaced, which restarts the 500 ms then 60000 ms schedule.
			if (timer == null || srtask == null) {
				// 引擎尚未打开
				return 12;
			} else {
				srtask.cancel();
				srtask = new SendRecvTask();
				timer.schedule(srtask, 500, 60000L);

				return 0;

			}
		}

	}

	/**
	 * 定时轮询任务
	 *
	 */
	class SendRecvTask extends TimerTask {
		@Override
		public void run() {
			try {
				// Taking timerLock here makes wakeup wait for a poll in progress before
				// rescheduling. Exceptions are caught because an uncaught one would end the Timer
				// thread and stop all later polls.
				synchronized (timerLock) {
					pollingHttpMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
