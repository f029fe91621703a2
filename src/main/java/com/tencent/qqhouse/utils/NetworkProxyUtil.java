/*
 * Works out an HTTP proxy for the active network. WAP-style access point names map to fixed
 * gateway hosts on port 80, and any other name falls back to the system default proxy from
 * android.net.Proxy. getProxyHost returns an HttpHost and getProxyAddress returns host:port text.
 * Both return null unless the network reports connected.
 */
package com.tencent.qqhouse.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;

public class NetworkProxyUtil {
	/**
	 * 获取手机WAP模式的代理地址
	 * 
	 * @param context
	 * @return 手机的wap形式上网的代理地址
	 */
	public static HttpHost getProxyHost(Context context) {
		String name = getApnName(context);
		boolean available = isNetworkAvailable(context);
		HttpHost proxyHost = null;
		// 无线连接
		if (name != null && available) {
			// Names are compared ignoring case, so CMWAP also matches; cmwap, uniwap and 3gwap
			// share one gateway host and ctwap uses another.
			if (name.equalsIgnoreCase("cmwap")) {
				// 中国移动
				proxyHost = new HttpHost("10.0.0.172", 80);
			} else if (name.equalsIgnoreCase("ctwap")) {
				// 中国电信
				proxyHost = new HttpHost("10.0.0.200", 80);
			} else if (name.equalsIgnoreCase("uniwap")) {
				// 中国联通
				proxyHost = new HttpHost("10.0.0.172", 80);
			} else if (name.equalsIgnoreCase("3gwap")) {
				// 其他wap接入点，同样需要通过代理
				proxyHost = new HttpHost("10.0.0.172", 80);
			} else {
				// 非wap时，可以通过 Proxy.getDefaultHost() 和 Proxy.getDefaultPort() 方法得到代理地址
				String host = Proxy.getDefaultHost();
				// A null or empty system host leaves the result null.
				if (host != null && host.length() > 0) {
					int port = Proxy.getDefaultPort();
					proxyHost = new HttpHost(host, port);
				}
			}
		}
		return proxyHost;
	}

	/**
	 * 获取手机WAP模式的apn name
	 * 
	 * @param context
	 * @return 手机wap的apn名称字符串
	 */
	public static String getApnName(Context context) {
		// The result is never null: a missing service, a thrown error or no active network all
		// give an empty string, and otherwise the active network's extra info is the name.
		String _apnName = "";

		ConnectivityManager cm;
		try {
			cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return "";
			}
		} catch (Throwable e) {
			return _apnName;
		}
		NetworkInfo ni = null;
		try {
			ni = cm.getActiveNetworkInfo();
		} catch (Exception e) {
			// 获取失败时按无网络信息处理
		}
		if (ni != null && ni.getExtraInfo() != null) {
			_apnName = ni.getExtraInfo();
		}
		return _apnName;
	}

	/**
	 * 判断手机是否联网
	 * 
	 * @param context
	 * @return 是否有可用的联网通道
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean _available = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives false; otherwise the result is whether that network reports
		// connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			_available = ni.isConnected();
		}

		return _available;
	}

	public static String getProxyAddress(Context context) {
		String proxyAddress = null;
		String apnName = getApnName(context);
		boolean netAvailable = isNetworkAvailable(context);
		if (apnName != null && netAvailable) {
			// Same mapping as getProxyHost, returned as text, with port 80 for every WAP name.
			if (apnName.equalsIgnoreCase("cmwap") || apnName.equalsIgnoreCase("3gwap") || apnName.equalsIgnoreCase("uniwap")) {
				//中国移动、联通等wap
				proxyAddress = "10.0.0.172:80";
			} else if (apnName.equalsIgnoreCase("ctwap")) {
				//电信
				proxyAddress = "10.0.0.200:80";
			} else {
				String host = Proxy.getDefaultHost();
				if (host != null && host.length() > 0){
					int port = Proxy.getDefaultPort();
					// The system default port is joined to the host after a colon.
					proxyAddress = host + ":" + port;
				}
			}
		}
		return proxyAddress;
	}
}
