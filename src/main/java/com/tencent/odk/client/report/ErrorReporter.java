/*
 * Turns internal errors into one log line of the form "odk error <code>: <msg>", with an optional
 * store count appended. A Throwable, when given, is logged at error level with its stack trace;
 * otherwise the line goes to warn level. The instance is a lazily created, double-checked
 * singleton.
 */
package com.tencent.odk.client.report;

import android.content.Context;

import com.tencent.odk.client.utils.Logger;

/**
 * odk 自身的异常上报（1001 初始化、3001 事件过长、7001-7006 数据库、8001 任务异常）。
 * 这些上报没有指定服务器，记录在本地日志中。
 */
public class ErrorReporter {
    private static volatile ErrorReporter instance;

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ErrorReporter.class) {
                if (instance == null) {
                    instance = new ErrorReporter();
                }
            }
        }
        return instance;
    }

    public void report(Throwable t, int code, String msg) {
        report(t, code, msg, -1);
    }

    /**
     * @param storeCount 上报时本地缓存的事件数，-1 表示不相关
     */
    public void report(Throwable t, int code, String msg, long storeCount) {
        // A negative count, such as the -1 passed by the three-argument overload, omits the
        // suffix, while 12 appends " store=12".
        String text = "odk error " + code + ": " + msg + (storeCount >= 0 ? " store=" + storeCount : "");
        if (t != null) {
            Logger.error(text, t);
        } else {
            Logger.warn(text);
        }
    }
}
