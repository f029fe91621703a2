/*
 * A static facade over one process-wide scheduled pool with two core threads. execute and submit
 * run a task as soon as a thread is free, executeDelayed runs it after 10 seconds, and submit
 * returns a Future for waiting or cancelling. With two threads, tasks can overlap, so submission
 * order is not execution order.
 */
package com.tencent.odk.client.utils;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * odk 的后台线程池：存储事件、上报批次和延时任务都在这里执行
 */
public class TaskExecutor {
    /**
     * executeDelayed 的延时
     */
    private static final long DELAY_MILLIS = 10 * 1000;

    private static final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(2);

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    public static void executeDelayed(Runnable task) {
        executor.schedule(task, DELAY_MILLIS, TimeUnit.MILLISECONDS);
    }

    public static Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
