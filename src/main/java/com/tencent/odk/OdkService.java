/*
 * Static entry points that each get the shared EventDispatcher through getDispatcher and forward
 * the call; when no dispatcher is available they do nothing. getDispatcher checks the enable
 * switch, a usable context and the main-process test, whose answer is computed once and cached in
 * mainProcess. Plain custom events are built here and passed to the dispatcher's sendEvent, while
 * timed, page, error and monitor calls are passed to the dispatcher as they are. testSpeed times
 * socket connections to host:port pairs on a background task and reports each timing as a
 * MonitorInfo through reportAppMonitorStat.
 */
package com.tencent.odk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.tencent.odk.client.service.dispatch.EventDispatcher;
import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.TaskExecutor;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * odk 统计服务的静态入口，首次使用时创建 EventDispatcher
 */
public class OdkService {
    /**
     * Null until the first check. After that the cached answer is returned for every context, so
     * it is decided once per process.
     */
    private static volatile Boolean mainProcess;

    /**
     * 服务关闭、context 为空或（未开启多进程统计时）不在主进程时返回 null，调用方直接忽略本次统计
     */
    private static EventDispatcher getDispatcher(Context ctx) {
        if (!OdkConfig.isEnableStatService()) {
            return null;
        }
        // A null ctx is accepted once the dispatcher already holds an application context;
        // getInstance then receives the null.
        if (ctx == null && EventDispatcher.getAppContext() == null) {
            Logger.warn("The Context can not be null!");
            return null;
        }
        if (!OdkConfig.isEnableConcurrentProcess() && !isMainProcess(ctx != null ? ctx : EventDispatcher.getAppContext())) {
            return null;
        }
        try {
            // Any Throwable from creating the dispatcher yields null, so callers behave as if the
            // service were disabled.
            return EventDispatcher.getInstance(ctx);
        } catch (Throwable t) {
            Logger.error("init EventDispatcher", t);
            return null;
        }
    }

    /**
     * 未开启多进程统计时只在主进程（进程名即包名）中统计；取不到进程列表时视为主进程
     */
    private static boolean isMainProcess(Context ctx) {
        if (mainProcess == null) {
            // main starts as true, so a missing ActivityManager, a null list or no entry for this
            // pid all count as the main process.
            boolean main = true;
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            for (int i = 0; processes != null && i < processes.size(); i++) {
                if (processes.get(i).pid == Process.myPid()) {
                    // Example: a process named after the package gives true, while one named with
                    // a suffix such as package:remote gives false.
                    main = ctx.getPackageName().equals(processes.get(i).processName);
                }
            }
            mainProcess = main;
        }
        return mainProcess;
    }

    public static boolean init(Context ctx) {
        // Besides the result, this creates the dispatcher on first use.
        return getDispatcher(ctx) != null;
    }

    public static void onResume(Context ctx) {
        EventDispatcher dispatcher = getDispatcher(ctx);
        if (dispatcher != null) {
            dispatcher.onResume(ctx);
        }
    }

    public static void onPause(Context ctx) {
        EventDispatcher dispatcher = getDispatcher(ctx);
        if (dispatcher != null) {
            dispatcher.onPause(ctx);
        }
    }

    public static void startNewSession(Context ctx) {
        EventDispatcher dispatcher = getDispatcher(ctx);
        if (dispatcher != null) {
            dispatcher.startNewSession(ctx);
        }
    }

    public static void trackBeginPage(Context ctx, String pageName) {
        EventDispatcher dispatcher = getDispatcher(ctx);
        if (dispatcher != null) {
            dispatcher.trackBeginPage(ctx, pageName);
        }
    }

    public static void trackEndPage(Context ctx, String pageName) {
        EventDispatcher dispatcher = getDispatcher(ctx);
        if (dispatcher != null) {
            dispatcher.trackEndPage(ctx, pageName);
        }
    }

    public static void trackCustomEvent(Context ctx, String eventId, String... args) {
        sendCustomEvent(ctx, eventId, args, null);
    }

    public static void trackCustomKVEvent(Context ctx, String eventId, Properties prop) {
        sendCustomEvent(ctx, eventId, null, prop);
    }

    /**
     * 普通自定义事件没有计时，直接生成事件交给 sendEvent 存储
     */
    private static void sendCustomEvent(Context ctx, String eventId, String[] args, Properties prop) {
        EventDispatcher dispatcher = getDispatcher(ctx);
        if (dispatcher == null) {
            return;
        }
        // This check runs after the dispatcher lookup, so a disabled service returns without
        // logging the warning.
        if (eventId == null || eventId.length() == 0) {
            Logger.warn("trackCustomEvent event_id can not be null!");
            return;
        }
        try {
            // The event is built with the dispatcher's application context rather than ctx.
            // Failures in building the JSON or in sendEvent are logged, not thrown.
            dispatcher.sendEvent(new CustomEvent(EventDispatcher.getAppContext(), eventId, args, prop).toJson());
        } catch (Throwable t) {
            Logger.error("trackCustomEvent", t);
        }
    }

    public static void trackCustomBeginEvent(Context ctx, String eventId, String... args) {
        EventDispatcher dispatcher = getDispatcher(ctx);
        if (dispatcher != null) {
            // The KV variants below use the same dispatcher methods, passing null args and a
            // Properties object instead.
            dispatcher.trackCustomBeginEvent(ctx, eventId, args, null);
        }
    }

    public static void trackCustomEndEvent(Context ctx, String eventId, String... args) {
        EventDispatcher dispatcher = getDispatcher(ctx);
        if (dispatcher != null) {
            dispatcher.trackCustomEndEvent(ctx, eventId, args, null);
        }
    }

    public static void trackCustomBeginKVEvent(Context ctx, String eventId, Properties prop) {
        EventDispatcher dispatcher = getDispatcher(ctx);
        if (dispatcher != null) {
            dispatcher.trackCustomBeginEvent(ctx, eventId, null, prop);
        }
    }

    public static void trackCustomEndKVEvent(Context ctx, String eventId, Properties prop) {
        EventDispatcher dispatcher = getDispatcher(ctx);
        if (dispatcher != null) {
            dispatcher.trackCustomEndEvent(ctx, eventId, null, prop);
        }
    }

    public static void trackCustomKVTimeIntervalEvent(Context ctx, int duration, String eventId, Properties prop) {
        EventDispatcher dispatcher = getDispatcher(ctx);
        if (dispatcher != null) {
            // duration is passed on unchanged; no check is made here.
            dispatcher.trackCustomKVTimeIntervalEvent(ctx, duration, eventId, prop);
        }
    }

    public static void reportAppMonitorStat(Context ctx, MonitorInfo monitorInfo) {
        EventDispatcher dispatcher = getDispatcher(ctx);
        if (dispatcher != null) {
            dispatcher.reportAppMonitorStat(ctx, monitorInfo);
        }
    }

    public static void reportError(Context ctx, String error) {
        EventDispatcher dispatcher = getDispatcher(ctx);
        if (dispatcher != null) {
            dispatcher.reportError(ctx, error);
        }
    }

    public static void reportException(Context ctx, Throwable t) {
        EventDispatcher dispatcher = getDispatcher(ctx);
        if (dispatcher != null) {
            dispatcher.reportException(ctx, t);
        }
    }

    public static void reportQQ(Context ctx, String qq) {
        EventDispatcher dispatcher = getDispatcher(ctx);
        if (dispatcher != null) {
            dispatcher.reportQQ(ctx, qq);
        }
    }

    /**
     * 测试上报服务器的连接速度
     */
    public static void testSpeed(Context ctx) {
        Map<String, Integer> domainToPort = new HashMap<String, Integer>();
        try {
            URL url = new URL(OdkConfig.getStatReportUrl());
            // Example: an http URL without a port has getPort -1, so its default port 80 is used,
            // and 80 is also the fallback when neither port is positive. If parsing fails, the map
            // stays empty and the overload below returns at once.
            domainToPort.put(url.getHost(), url.getPort() > 0 ? url.getPort() : (url.getDefaultPort() > 0 ? url.getDefaultPort() : 80));
        } catch (Throwable t) {
            Logger.error("testSpeed", t);
        }
        testSpeed(ctx, domainToPort);
    }

    /**
     * 在后台逐个连接各域名端口，把连接结果和耗时作为接口监控统计上报
     */
    public static void testSpeed(final Context ctx, final Map<String, Integer> domainToPort) {
        // The dispatcher is checked before any task is queued, so a disabled service starts no
        // connections.
        if (domainToPort == null || domainToPort.isEmpty() || getDispatcher(ctx) == null) {
            return;
        }
        // The entries are connected one after another on the task executor, so the total run time
        // is the sum of the individual attempts.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, Integer> entry : domainToPort.entrySet()) {
                    // 0 means the connect succeeded; 1 means it threw for any reason, including
                    // the 30000 ms timeout.
                    int result = 0;
                    long start = System.currentTimeMillis();
                    Socket socket = new Socket();
                    try {
                        socket.connect(new InetSocketAddress(entry.getKey(), entry.getValue()), 30000);
                    } catch (Throwable t) {
                        result = 1;
                    } finally {
                        try {
                            socket.close();
                        } catch (Throwable ignored) {
                        }
                    }
                    // The cost covers both connect and close. Example: an attempt that times out
                    // gives a cost of about 30000.
                    long cost = System.currentTimeMillis() - start;
                    // The interface name is host:port, and returnCode and both sizes are 0. The
                    // report goes through getDispatcher again, so it is dropped if the service was
                    // disabled in the meantime.
                    reportAppMonitorStat(ctx, new MonitorInfo(entry.getKey() + ":" + entry.getValue(), result, 0, 0, 0, cost, 1));
                }
            }
        });
    }
}
