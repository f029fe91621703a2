/*
 * Sits in front of the previously installed uncaught-exception handler. When OdkConfig enables
 * automatic capture, the crash becomes ErrorEvent JSON that is inserted into EventStore on the
 * crashing thread. Afterwards the previous handler, if there is one, always receives the same
 * thread and exception.
 */
package com.tencent.odk.client.service.dispatch;

import android.content.Context;

import com.tencent.odk.OdkConfig;
import com.tencent.odk.client.cache.EventStore;
import com.tencent.odk.client.repository.EventSizeLimit;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.utils.Logger;

/**
 * 捕捉未处理的异常：开启自动捕捉时同步存为错误事件（进程即将退出，下次启动时发送），再交给原来的处理器
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
    final Context context;
    final Thread.UncaughtExceptionHandler previous;

    CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (OdkConfig.isAutoExceptionCaught()) {
            // Failures while building or storing the event are caught and logged, so the previous
            // handler still runs.
            try {
                String jsonData = new ErrorEvent(context, ErrorType.AUTO_EXCEPTION, ex.getMessage(), ex, thread).toJson();
                // Events longer than 20480 encoded bytes are logged and dropped whole, never
                // truncated.
                if (jsonData.getBytes().length > EventSizeLimit.getMaxSize()) {
                    Logger.warn("crash is too long " + ex.toString());
                } else {
                    EventStore.getInstance(context).insertEvent(jsonData);
                }
            } catch (Throwable t) {
                Logger.error("CrashHandler", t);
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
