/*
 * Installs itself as the process-wide default handler for uncaught exceptions. Each uncaught
 * exception is passed on to the handler that was the default before install ran. install must be
 * called first, because it both records that previous handler and registers this instance.
 */
package com.tencent.qqhouse.managers;

import android.content.Context;

import com.tencent.qqhouse.a.FilePaths;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** 默认的Handler */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static final String CRASH_DIR = FilePaths.root + FilePaths.separator + "crash/";

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);

    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return CrashHandlerHolder.INSTANCE;
    }

    /**
     * Keeps the context and the handler that was the default before this call, then puts this
     * singleton in its place.
     */
    public void install(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(getInstance());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // defaultHandler is set only in install, so delegating here relies on install having run.
        defaultHandler.uncaughtException(thread, ex);
    }

    private static class CrashHandlerHolder {
        private static final CrashHandler INSTANCE = new CrashHandler();
    }
}
