package com.tencent.odk.client.cache;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.service.dispatch.EventDispatcher;
import com.tencent.odk.client.utils.Logger;

/**
 * 可进队列的抽象任务类<p>
 * 在任务队列中执行数据库操作，结果可按下标存入EventStore的结果队列
 *
 */
abstract class DbTask implements Runnable {

    /**
     * 外部类，只在此类使用
     */
    final EventStore cache;
    /**
     * 结果队列下标
     */
    private int index = 0;
    /**
     * 执行结果存储在队列的标记位
     */
    private boolean saveResult = false;

    /**
     *
     * @param cache 外部类
     * @param index 结果队列下标
     * @param saveResult true:执行结果存储在队列 false：不存储<br>
     * #see execute()应当返回一个long
     */
    public DbTask(EventStore cache, int index, boolean saveResult) {
        this.cache = cache;
        this.index = index;
        this.saveResult = saveResult;
    }

    /**
     * 在EventStore就绪时执行execute(),获取数据库执行的结果，异常也能被捕获并按照一定规格上报。<br>
     * <p>
     * ErrorReporter上报代号7003. 数据库操作异常.
     *
     */
    public void run() {
        try {
            // When the store is not ready, the task is dropped, not retried: execute() never runs
            // and no result is stored.
            if (cache.ready) {
                final long res = execute();
                if (saveResult) {
                    // The result is kept under index only when saveResult is set, so a later job
                    // can look it up by that index.
                    cache.pendingIds.put(index, res);
                }
            }
        } catch (Throwable e) {
            // Any Throwable, Errors included, is logged and reported as 7003 instead of escaping
            // to the executor thread.
            Logger.error("database operator", e);
            ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(e, 7003,
                    "database operator " + e.toString(), cache.totalCount.get());
        }

    }

    /**
     * 提供给run（）方法的抽象数据库操作方法<br>
     *
     * @return 对应此数据库操作的结果
     */
    public abstract long execute();

}
