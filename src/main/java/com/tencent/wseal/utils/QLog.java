/*
 * Gates debug logging behind a static switch that startQLog turns on and nothing shown turns off.
 * Assert always logs at error level, with an empty message when none is given.
 */
package com.tencent.wseal.utils;

import android.util.Log;

/**
 * 推送组件的日志输出，startQLog之后才输出
 */
public class QLog
{
	private static final String TAG = "WSeal";

	private static boolean started = false;

	public static void startQLog()
	{
		started = true;
	}

	public static void d(String tag, String msg)
	{
		if (started)
		{
			Log.d(tag, msg);
		}
	}

	public static void d(String msg)
	{
		d(TAG, msg);
	}

	public static void Assert(boolean condition)
	{
		Assert(condition, "");
	}

	//条件不成立时输出错误日志
	public static void Assert(boolean condition, String msg)
	{
		if (!condition)
		{
			Log.e(TAG, "assert failed: " + msg);
		}
	}
}
