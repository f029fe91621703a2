/*
 * Writes an IllegalParamException to the warning log with its error code, message and the current
 * omg id. The stored source throwable is passed along so its stack trace is logged too.
 */
package com.tencent.omgid.business;

import android.content.Context;

import com.tencent.omgid.env.OmgIdHolder;
import com.tencent.omgid.exception.IllegalParamException;
import com.tencent.omgid.util.Logger;

/**
 * SDK 错误的上报。上报服务器未指定，记录在本地日志中
 */
public class SendErrorRunnable implements Runnable {
    private final IllegalParamException exception;
    private final OmgIdHolder holder;

    public SendErrorRunnable(Context context, IllegalParamException exception, OmgIdHolder holder) {
        this.exception = exception;
        this.holder = holder;
    }

    @Override
    public void run() {
        // A null holder or null entry gives an empty omgid; warn logs even when Logger is
        // disabled.
        Logger.warn("error " + exception.getErrorCode() + " " + exception.getMessage()
                + " omgid=" + (holder != null && holder.omgIdEntry != null ? holder.omgIdEntry.getId() : ""),
                exception.getSourceThrowable());
    }
}
