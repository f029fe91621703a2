/*
 * Stores device identity strings (IMEI, MAC, product type, huid) and two notification switches in
 * the "sp_config" file. Each accessor opens the file through the app context, and each setter
 * applies asynchronously. The string getters return "" when a key is unset, while the two switches
 * have non-zero or true defaults instead.
 */
package com.tencent.qqhouse.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqhouse.hotfix.AppManager;

public class DevicePrefs {
	/**
	 * 设置和获取IMEI
	 */
	public static void setImei(String value) {
		SharedPreferences sp = AppManager.getInstance().getContext()
				.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("imei_config", value);
		editor.apply();
	}

	public static String getImei() {
		SharedPreferences sp = AppManager.getInstance().getContext()
				.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
		return sp.getString("imei_config", "");
	}

	/**
	 * 设置和获取mac地址
	 */
	public static void setMac(String value) {
		SharedPreferences sp = AppManager.getInstance().getContext()
				.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("mac_config", value);
		editor.apply();
	}

	public static String getMac() {
		SharedPreferences sp = AppManager.getInstance().getContext()
				.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
		return sp.getString("mac_config", "");
	}

	/**
	 * 设置和获取产品类型
	 */
	public static void setProductType(String value) {
		SharedPreferences sp = AppManager.getInstance().getContext()
				.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("product_type", value);
		editor.apply();
	}

	public static String getProductType() {
		SharedPreferences sp = AppManager.getInstance().getContext()
				.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
		return sp.getString("product_type", "");

	}

	/**
	 * 设置和获取huid
	 */
	public static void setHuid(String value) {
		SharedPreferences sp = AppManager.getInstance().getContext().getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// setHuid and getHuid must keep this exact key string, dots included, to read back the
		// same value.
		editor.putString("huid_config_v3.6", value);
		editor.apply();
	}

	public static String getHuid() {
		SharedPreferences sp = AppManager.getInstance().getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE);
		return sp.getString("huid_config_v3.6", "");
	}

	/**
	 * Reads a separate key from getHuid, so the two values are independent; it returns "" while
	 * that key is unset.
	 */
	public static String getHuidNew() {
		SharedPreferences sp = AppManager.getInstance().getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE);
		return sp.getString("huid_config_new", "");
	}

	/**
	 * 设置信细开关
	 */
	public static void setSettingSwitch(long value) {
		SharedPreferences sp = AppManager.getInstance().getContext()
				.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Stored as a long, so values above the int range fit.
		editor.putLong("setting_switch", value);
		editor.apply();
	}

	/**
	 * 消息开关
	 *
	 */
	public static long getSettingSwitch() {
		SharedPreferences sp = AppManager.getInstance().getContext()
				.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
		// Math.pow(2, 32) is 4294967296.0; cast to long and minus 1 it gives 4294967295, which has
		// all 32 low bits set. So an unset switch reads as every one of those bits being 1.
		return sp.getLong("setting_switch", ((long) Math.pow(2, 32)) - 1);
	}

	/**
	 * 消息接收开关
	 */
	public static void setMessageSwitch(boolean value) {
		SharedPreferences sp = AppManager.getInstance().getContext()
				.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("setting_message_switch", value);
		editor.apply();
	}

	public static boolean getMessageSwitch() {
		SharedPreferences sp = AppManager.getInstance().getContext()
				.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
		// Defaults to true, so an unset switch reads as enabled.
		return sp.getBoolean("setting_message_switch", true);
	}
}
