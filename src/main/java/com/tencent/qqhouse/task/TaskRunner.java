/*
 * Static shortcuts that send a task to a new thread, to TaskExecutor's shared pool, or to
 * SerialExecutor's single thread.
 */
package com.tencent.qqhouse.task;

/**
 * 开启线程池任务类
 *
 */
public class TaskRunner {

    /**
     * 在新线程中运行任务
     */
    public static void runInNewThread(Runnable command) {
        TaskExecutor.getInstance().startThread(command);
    }

    /**
     * 在线程池中运行任务
     */
    public static void runInPool(Runnable command) {
        TaskExecutor.getInstance().execute(command);
    }

    /**
     * 在串行线程池中运行任务
     */
    public static void runSerial(Runnable command) {
        SerialExecutor.getInstance().execute(command);
    }

}
