/*
 * Gives the app a shared pool for short background tasks and a way to start a plain thread, used
 * through TaskRunner. The pool keeps 2 threads, queues up to 20 tasks, then grows to 4 threads;
 * beyond that, new tasks run on the caller's thread and an error is logged.
 */
package com.tencent.qqhouse.task;

import com.tencent.qqhouse.utils.LogUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理
 */
public class TaskExecutor {
    private static final String tag = TaskExecutor.class.getSimpleName();
    private static TaskExecutor instance = null;
    private int queueCapacity = 20;
    private int count = 1;

    private ArrayBlockingQueue<Runnable> workQueue = null;
    private ThreadPoolExecutor threadPool = null;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * With tasks that never finish: tasks 1 and 2 start core threads, 3 to 22 queue, 23 and 24
     * start the extra threads, and 25 is rejected. Extra threads end after 2000 ms idle.
     */
    public TaskExecutor() {
        workQueue = new ArrayBlockingQueue<Runnable>(queueCapacity);
        threadPool = new ThreadPoolExecutor(2, 4, 2000, TimeUnit.MILLISECONDS, workQueue,
                new ThreadPoolExecutor.CallerRunsPolicy() {
                    @Override
                    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
                        // CallerRunsPolicy runs the task on the submitting thread before the log
                        // line, unless the pool is shut down, in which case the task is dropped.
                        super.rejectedExecution(runnable, threadPoolExecutor);
                        LogUtils.logError(tag, "======= ERROR:task is reject!!! =======");
                    }
                });
    }

    /**
     * 在新线程中运行任务
     */
    public void startThread(Runnable command) {
        // Each call makes an unpooled thread, so these tasks bypass the queue and the rejection
        // policy.
        new Thread(command).start();
    }

    /**
     * 在线程池中运行任务
     */
    public void execute(Runnable command) {
        threadPool.execute(command);
    }

}
