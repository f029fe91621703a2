/*
 * Keeps one text log on disk and lets the user share it. The constructor picks the file once and
 * records in logReady whether it exists. The file goes under FilePaths.root when external storage
 * is mounted, or under FilePaths.filesDir otherwise. log drops every entry while that flag is
 * false. Each entry goes through the synchronized writeLog, which reopens the file, writes a
 * timestamp line, a tag/level/message line, an optional stack trace and a blank line, then flushes
 * and closes it.
 */
package com.tencent.qqhouse.managers;

import android.content.Context;
import android.content.Intent;

import com.tencent.qqhouse.a.FilePaths;
import com.tencent.qqhouse.task.TaskRunner;
import com.tencent.qqhouse.receiver.ExternalStorageReceiver;
import com.tencent.qqhouse.utils.FileIoUtil;
import com.tencent.qqhouse.utils.StringUtils;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

public class OnlineLogManager {
	/**
	 * Static and public. initLogFile overwrites it with the internal-storage path when external
	 * storage is not mounted, and writeLog reads it again on every call.
	 */
	public static String logPath = FilePaths.root + File.separator + "onlinelog";
	/**
	 * Computed once in the constructor and never updated, so a later change in storage state
	 * neither enables nor disables logging.
	 */
	private boolean logReady;
	/**
	 * Replaced by a fresh writer for each entry and closed in writeLog's finally block, so no
	 * writer stays open between calls.
	 */
	private BufferedWriter writer = null;

	private static class InstanceHolder {
		private static OnlineLogManager INSTANCE = new OnlineLogManager();
	}

	public static OnlineLogManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private OnlineLogManager() {
		initLogFile();
	}

	private void initLogFile() {
		if (ExternalStorageReceiver.isMounted) {
			File logFile = new File(logPath);
			if (!logFile.exists()) {
				try {
					FileIoUtil.createFile(logPath);
					// Readiness is taken from the file existing after the create call, not from
					// anything the call returns.
					logReady = logFile.exists();
				} catch (Exception e) {
					e.printStackTrace();
					logReady = false;
				}
			} else {
				logReady = true;
			}
		} else {
			logPath = FilePaths.filesDir + File.separator + "onlinelog";
			File logFile = new File(logPath);
			if (!logFile.exists()) {
				try {
					logReady = logFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					logReady = false;
				}
			} else {
				logReady = true;
			}
		}
	}
	
	/**
	 * 分享在线日志到微信好友
	 */
	public void shareLog(Context context) {
		Intent intent = new Intent(context, WXEntryActivity.class);
		intent.putExtra("share_type", "WEIXIN_LOG");
		// The title is "log_" plus the current time string plus ".gz". Only these extras are
		// passed; the launched activity reads them.
		intent.putExtra("share_title", "log_" + StringUtils.currentTimeString() + ".gz");
		intent.putExtra("share_summary", "log data");
		intent.putExtra("share_img_url", "http://static.example/img/app_logo_new.png");
		intent.putExtra("share_url", "");
		context.startActivity(intent);
	}

	public void log(final String tag, final String level, final String msg, final Throwable throwable, boolean sync) {
		if (!logReady) {
			return;
		}
		// With sync false the write is handed to TaskRunner.runSerial. The parameters are final so
		// the Runnable can capture them.
		if (sync) {
			writeLog(tag, level, msg, throwable);
		} else {
			TaskRunner.runSerial(new Runnable() {
				@Override
				public void run() {
					writeLog(tag, level, msg, throwable);
				}
			});
		}
	}

	/**
	 * Synchronized so writes from the caller thread and from queued tasks do not interleave on the
	 * shared writer field.
	 */
	private synchronized void writeLog(String tag, String level, String msg, Throwable throwable) {
		try {
			File file = new File(logPath);
			if (!file.exists()) {
				FileIoUtil.createFile(logPath);
				writer = new BufferedWriter(new FileWriter(file));
			} else {
				// The limit is 2 * 1024 * 1024 = 2,097,152 bytes. Once the file reaches it, the
				// old entries are discarded and this entry starts the file again.
				if (file.length() >= 2 * 1024 * 1024) {
					// 日志大小超过2Mb, 清空文件重写
					writer = new BufferedWriter(new FileWriter(file, false));
				} else {
					writer = new BufferedWriter(new FileWriter(file, true));
				}
			}
			// "HH" is the 24-hour field, so morning and afternoon entries print distinctly.
			String time = StringUtils.formatDate(Calendar.getInstance(), "yyyy_MM_dd_HH_mm_ss");
			writer.write(time);
			writer.newLine();
			String tagLine = "tag = " + tag + "\t";
			String levelLine = "level = " + level + "\t";
			String msgLine = "msg = " + msg;
			writer.write(tagLine + levelLine + msgLine);
			writer.newLine();
			if (throwable != null) {
				writer.write(stackTraceToString(throwable));
			}
			writer.newLine();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.flush();
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private String stackTraceToString(Throwable throwable) {
		// Null yields an empty string. writeLog already checks for null before calling.
		if (throwable == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		throwable.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

}
