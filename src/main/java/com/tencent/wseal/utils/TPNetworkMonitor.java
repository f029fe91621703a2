/*
 * Classifies the active connection reported by ConnectivityManager, both as a numeric code and as
 * a text label taken from the type name or the APN extra info. It also opens the Wi-Fi or wireless
 * settings screens. Every query reads the context given to the constructor.
 */
package com.tencent.wseal.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.provider.Settings;

//网络类型
@SuppressLint("DefaultLocale")
public class TPNetworkMonitor
{
	//vars area
	//网络类型定义
	public static final int kNetworkNone = 0;
	/**
	 * getNetworkType returns one of these codes, or -1 when there is no context.
	 */
	public static final int kNetworkWwan = 1;
	public static final int kNetworkWifi = 4;
	
	public static boolean networkConnected = true;
	
	//网络中心Context
	private Context context = null;
	
	/*
	 *  methods area
	 */
	//获取当前网络状态
	public int getNetworkType()
	{
		if(context == null)
			return -1;
		
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network, or one marked unavailable, counts as none.
		if (ni == null || !ni.isAvailable())
		{
			return kNetworkNone;
		}

		if (ni.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return kNetworkWifi;
		} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
		{
			return kNetworkWwan;
		}

		// Types other than Wi-Fi and mobile, for example Ethernet, also report none.
		return kNetworkNone;
	}


    /**
     * 返回当前网络的描述
     */
	@SuppressLint("DefaultLocale")
	public String getNetworkTypeDesc()
	{
		// Unlike getNetworkType, this has no null check on context.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni == null)
			return "UNKNOWN";

		// Upper-casing makes the Wi-Fi check case-insensitive.
		if (ni.getTypeName().toUpperCase().equals("WIFI"))
		{
			return "WIFI";
		} else
		{
			// For other types, the lowercased APN is tested against prefixes in order and the
			// first match wins; "cmwap.x" gives "CMWAP", and an unmatched APN gives "UNKNOWN".
			String apn = ni.getExtraInfo();
			if (apn == null)
				return "UNKNOWN";
			else
				apn = apn.toLowerCase();

			if (apn.startsWith("cmwap"))
			{
				return "CMWAP";
			} else if (apn.startsWith("cmnet") || apn.startsWith("epc.tmobile.com"))
			{
				return "CMNET";
			} else if (apn.startsWith("uniwap"))
			{
				return "UNIWAP";
			} else if (apn.startsWith("uninet"))
			{
				return "UNINET";
			} else if (apn.startsWith("wap"))
			{
				return "WAP";
			} else if (apn.startsWith("net"))
			{
				return "NET";
			} else if (apn.startsWith("ctwap"))
			{
				return "CTWAP";
			} else if (apn.startsWith("ctnet"))
			{
				return "CTNET";
			} else if (apn.startsWith("3gwap"))
			{
				return "3GWAP";
			} else if (apn.startsWith("3gnet"))
			{
				return "3GNET";
			} else if (apn.startsWith("#777"))
			{	
				// For a "#777" APN the label depends on the proxy: a non-empty default proxy host
				// gives "CTWAP", and no host gives "CTNET".
				String host = Proxy.getDefaultHost();
				if (host != null && host.length() > 0)
					return "CTWAP";
				else
					return "CTNET";
			}
			return "UNKNOWN";
		}
	}
	
	//定向到WIFI页面
	public void gotoWIFISetting()
	{
		QLog.Assert(context != null);
		
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(intent);
	}
	
	//定向到无线网络设置页面
	public void gotoWWANSetting()
	{
		QLog.Assert(context != null);
		
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		context.startActivity(intent);
	}
	
	//初始化
	public TPNetworkMonitor(Context context)
	{
		this.context = context;
	}
}
