/*
 * Runs tasks one at a time, in submission order, on a single-thread pool that TaskRunner.runSerial
 * reaches through a shared singleton. Up to 128 tasks wait in the queue; a task submitted while it
 * is full is rejected, and execute prints the exception, so that task never runs.
 */
package com.tencent.qqhouse.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 串行线程池，用于添加在所有情况下都需要串行执行的任务
 *
 */
public class SerialExecutor {
    public static final String tag = SerialExecutor.class.getSimpleName();
    private final Executor executor;
    private final int corePoolSize = 1;
    private final int maxPoolSize = 1;
    /**
     * Passed as the pool's keep-alive time, so it means one second; with one core thread it does
     * not shrink the pool.
     */
    private final int threadLimit = 1;
    private BlockingQueue<Runnable> taskQueue = new LinkedBlockingDeque<Runnable>(128);

    private SerialExecutor() {
        // One core and one maximum thread means a second task always waits in the queue rather
        // than starting a thread.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, threadLimit, TimeUnit.SECONDS, taskQueue);
    }

    public static SerialExecutor getInstance() {
        return InstanceHolder.instance;
    }

    public void execute(final Runnable command) {
        try {
            executor.execute(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class InstanceHolder {
        private static SerialExecutor instance = new SerialExecutor();
    }
}
