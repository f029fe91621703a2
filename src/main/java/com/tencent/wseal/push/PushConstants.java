/*
 * Holds the shared constants and debug helpers for the push package. WAKE_TIME is the alarm period
 * in milliseconds that PushManager uses, and both helpers produce output only while
 * PushConfig.m_debug is true.
 */
package com.tencent.wseal.push;

import com.tencent.wseal.utils.QLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Constants类用于存放push包中引用的常量
 */
public class PushConstants {

	/**
	 * pushLog writes under this tag; printCallStack uses the single-argument QLog.d instead.
	 */
	public static final String DPTAG = "WSeal";

	/**
	 * 每两次心跳去发送的时间间隔
	 * */
	public final static long HEART_TIME = 299800L;
	/**
	 * 若这么长时间没心跳，就重新连接
	 * */
	public final static long LOSE_HEARTBEAT = 365000L;


	/**
	 * Push 启动间隔
	 * */
	public final static long WAKE_TIME = 180000L; // 每3分钟
	
	/**
	 * Push Start Action
	 * */
	public final static String ALARM_WAKE_ACTION = "com.tencent.wseals.ALARM_WAKE_ATCION";
	
	
	/**
	 * Push Uin Changed
	 * */
	public final static String ACTION_PUSH_CHANGE_UIN = "com.tencent.wseals.ACTION_PUSH_CHANGE_UIN";
	public final static String ACTION_PUSH_CHANGE_PUSHON = "com.tencent.wseals.ACTION_PUSH_CHANGE_PUSHON";
	public final static String ACTION_PUSH_MSG_RECEIVE = "com.tencent.wseals.ACTION_PUSH_MSG_RECEIVE";
	public final static String ACTION_PUSH_MSG_DATA = "push_data";
	public final static String ACTION_PUSH_PUSHON_DATA = "pushon";
	public final static String ACTION_PUSH_UIN_DATA = "uin";
    
	/**
	 * 日志输出
	 * */	
	public static void pushLog(String str) {
		if (PushConfig.m_debug)
			QLog.d(DPTAG, str);
	}
	
	/**
	 * 堆栈输出
	 * */	
	public static void printCallStack() {
		if (PushConfig.m_debug) {
			// The exception is never thrown; it only captures the current call stack so
			// printStackTrace can render it into the StringWriter as one log entry.
			Exception ex = new Exception("printCallStack []: ");
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);		
			QLog.d(sw.toString());
		}
	}

}
