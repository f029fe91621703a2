/*
 * Opens HttpURLConnections with fixed timeouts after serverUrl may have swapped the URL's origin
 * for a system-property root. doGetOrPost runs one GET or POST over such a connection. It reads
 * the whole body, and any charset from Content-Type, into an HttpResponse.
 */
package com.tencent.tencentmap.streetviewsdk.util;

import android.content.Context;

import com.tencent.tencentmap.streetviewsdk.map.net.httpimpl.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {
	/**
	 * Milliseconds: 15 s to connect and 30 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Where the system property qqhouse.server.root is set, the scheme, host and port of url are
	 * replaced by it; otherwise url is kept.
	 */
	static String serverUrl(String url) {
		String root = System.getProperty("qqhouse.server.root");
		if (StringUtil.isEmpty(root)) {
			return url;
		}
		int pathStart = url.indexOf('/', url.indexOf("://") + 3);
		return root + (pathStart < 0 ? "/" : url.substring(pathStart));
	}

	public static HttpURLConnection createAConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	/**
	 * Throws on a connection failure or a status other than 200, so the caller can retry.
	 */
	public static HttpResponse doGetOrPost(Context context, boolean isGet, String url,
			String userAgent, byte[] postData, boolean keepAlive) throws Exception {
		HttpURLConnection conn = createAConnection(url);
		try {
			conn.setRequestProperty("User-Agent", userAgent);
			conn.setRequestProperty("Connection", keepAlive ? "keep-alive" : "close");
			if (!isGet) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				// A POST with null data still sends an empty body.
				out.write(postData == null ? new byte[0] : postData);
				out.close();
			}
			int code = conn.getResponseCode();
			// Every other code counts as a failure, including other 2xx codes such as 204.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("http status " + code);
			}
			HttpResponse response = new HttpResponse();
			InputStream in = conn.getInputStream();
			try {
				response.data = FileStorageUtil.readFull(in);
			} finally {
				in.close();
			}
			String contentType = conn.getContentType();
			// For example, "text/html; charset=UTF-8" finds the marker at 11 and keeps "UTF-8".
			// Without the marker, charset stays unset.
			int index = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
			if (index >= 0) {
				response.charset = contentType.substring(index + 8).trim();
			}
			return response;
		} finally {
			// Runs on success and on every throw, after the body has been read fully.
			conn.disconnect();
		}
	}
}
