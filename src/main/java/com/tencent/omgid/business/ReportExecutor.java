/*
 * Runs report tasks one at a time on a single background thread; the unbounded queue keeps
 * submission order, and submission failures are logged, not thrown.
 */
package com.tencent.omgid.business;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.tencent.omgid.util.Logger;

public class ReportExecutor {
	private static final ExecutorService executor = new ThreadPoolExecutor(1,
			1, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());

	public static void report(Runnable r) {
		try {
			executor.submit(r);
		} catch (Exception e) {
			Logger.error("reportToBoss" + e.toString());
		}
	}
}
