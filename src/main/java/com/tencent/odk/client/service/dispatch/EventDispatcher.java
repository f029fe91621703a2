package com.tencent.odk.client.service.dispatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import com.tencent.odk.MonitorInfo;
import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.repository.vo.UserInfo2;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.TaskExecutor;
import com.tencent.odk.client.utils.TimeUtils;

/**
 * 事件分发器，各项统计任务在单独的Handler线程中处理
 */
public class EventDispatcher {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static EventDispatcher instance = null;

    /**
     * This is static so tasks can read it directly. It stays null if startup throws before it is
     * assigned.
     */
    static Context appContext;
    SharedPreferences prefs; // 客户端配置持久化

    private Handler workHandler; // 工作线程，执行不定祖塞任务
    private HandlerThread workerThread; // 工作线程，执行不定祖塞任务

    protected volatile boolean active;

    Runnable deviceIdTask; // 加载设备ID任务
    SendCallback sendCallback;
    
    volatile String deviceId = ""; // 设备id
    volatile String sessionId = ""; // 会话ID
    
    /**
     * The Runnable tasks posted by this class check this flag and skip their work while it is
     * false.
     */
    AtomicBoolean enabled = new AtomicBoolean(false);  // 功能是否启用

    // Handler线程是否已启动
    private volatile boolean handlerStarted = false;

    /**
     * Private; obtain it through getInstance so only one worker thread and one crash handler are
     * installed.
     */
    private EventDispatcher(Context context) {
        workerThread = new HandlerThread("odk_handler_thread");
        
        active = false;
        this.deviceIdTask = new FetchDeviceIdTask(this);
        this.sendCallback = new SendCallbackImpl(this);

        // A null context throws out of getInstance and leaves instance unset, so a later call with
        // a valid context can still initialise.
        if (context == null) {
            Logger.warn("ODK init The Context can not be null!");
            throw new IllegalArgumentException("init context is null");
        } else {
            // Any failure here is caught and the object still becomes the singleton. If the thread
            // or handler failed, handlerStarted stays false and the track methods only log.
            try {
                workerThread.start();
                // getLooper waits until the started thread has prepared its looper, so start must
                // come first.
                workHandler = new Handler(workerThread.getLooper());
                handlerStarted = true;
    
                // The application context is preferred so the static field does not hold an
                // Activity; the given context is the fallback when it is null.
                Context app = context.getApplicationContext();
                if (app == null) {
                    Logger.info("ODK init The application is null, use customer context");
                    appContext = context;
                } else {
                    appContext = app;
                }
    
                // 在工作线程中异步初始化
                workHandler.post(new InitTask(this));
    
                // 增加全局处理类，捕捉运行时异常
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                // The previous default handler is passed to CrashHandler rather than dropped.
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(appContext, handler));
            }catch(Throwable t){
            	// The caller's context is used here because appContext may not be assigned yet.
            	ErrorReporter.getInstance(context).report(t, 1001, "init " + t.toString());
                Logger.error("odk init", t);
                Logger.warn("init failed, odk will be disabled");
            }
        }
    }

    /**
     * The first check avoids locking once the instance exists. The second check stops two threads
     * that both saw null from building two instances. ctx matters only on the first successful
     * call.
     */
    public static EventDispatcher getInstance(Context ctx) {
        if (null == instance) {  // 先检查是否实例化，未实例化进入同步块
            synchronized (EventDispatcher.class) {
                if (null == instance) {
                    instance = new EventDispatcher(ctx);
                }
            }
        }
        return instance;

    }

    /**
     * 获取设备码
     */
    public String getDeviceId() {
        // While the ID is not loaded, one load is queued and the current, possibly empty, value is
        // returned at once. removeCallbacks keeps repeated calls from stacking duplicate tasks.
        if (TextUtils.isEmpty(deviceId)) {
            workHandler.removeCallbacks(deviceIdTask);
            workHandler.post(deviceIdTask);
        }

        return deviceId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns at once; the work runs in posting order on the worker thread. ctx is not used.
     */
    public void trackBeginPage(Context ctx, String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            Logger.warn("trackBeginPage page name can not be null!");
        } else if(!handlerStarted){
        	Logger.warn("trackBeginPage handler not started");
        } else {
            workHandler.post(new TrackBeginPageTask(this, pageName));
        }
    }

    public void trackEndPage(Context ctx, String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            Logger.warn("trackEndPage page name can not be null!");
        } else if(!handlerStarted){
        	Logger.warn("trackEndPage handler not started");
        } else {
            workHandler.post(new TrackEndPageTask(this, pageName));
        }
    }

    public void reportException(Context ctx, Throwable t) {
        if (t == null) {
            Logger.warn("reportException exception can not be null!");
        } else if(!handlerStarted){
        	Logger.warn("reportException handler not started");
        } else {
            workHandler.post(new ReportExceptionTask(this, t));
        }
    }

    public void reportError(Context ctx, String err) {
        if (TextUtils.isEmpty(err)) {
            Logger.warn("reportError err can not be null!");
        } else if(!handlerStarted){
        	Logger.warn("reportError handler not started");
        } else {
            workHandler.post( new ReportErrorTask(this, err));
        }
    }

    public void trackCustomKVTimeIntervalEvent(Context ctx, int duration,
                                               String event_id, Properties prop) {
        if (TextUtils.isEmpty(event_id)) {
            Logger.warn("trackCustomKVTimeIntervalEvent event_id can not be null!");
        } else if(!handlerStarted){
        	Logger.warn("trackCustomKVTimeIntervalEvent handler not started");
        } else {
            workHandler.post( new CustomKVTimeIntervalEventTask(this, event_id,
                    prop, duration));
        }
    }

    public void trackCustomBeginEvent(Context ctx, String event_id,
                                      String[] labels, Properties prop) {
        if (TextUtils.isEmpty(event_id)) {
            Logger.warn("trackCustomBeginEvent event_id can not be null!");
        } else if(!handlerStarted){
        	Logger.warn("trackCustomBeginEvent handler not started");
        } else {
            workHandler.post( new CustomBeginEventTask(this, event_id, labels,
                    prop));
        }
    }

    public void trackCustomEndEvent(Context ctx, String event_id,
                                    String[] labels, Properties prop) {
        if (TextUtils.isEmpty(event_id)) {
            Logger.warn("trackCustomEndEvent event_id can not be null!");
        } else if(!handlerStarted){
        	Logger.warn("trackCustomEndEvent handler not started");
        } else {
            workHandler.post( new CustomEndEventTask(this, event_id, labels, prop));
        }
    }

    public void reportQQ(Context ctx, String qq) {
        if (TextUtils.isEmpty(qq)) {
            Logger.info("qq num is null or empty.");
        } else if(!handlerStarted){
        	Logger.warn("reportQQ handler not started");
        }
        else {
            workHandler.post( new ReportQQTask(this, qq));
        }
    }

    public void reportAppMonitorStat(Context ctx, MonitorInfo appMonitor) {
        if (appMonitor == null) {
            Logger.warn("The StatAppMonitor of StatService.reportAppMonitorStat() can not be null!");
        } else if (appMonitor.getInterfaceName() == null) {
            Logger.warn("The interfaceName of StatAppMonitor on StatService.reportAppMonitorStat() can not be null!");
        } else if(!handlerStarted){
        	Logger.warn("reportAppMonitorStat handler not started");
        }else {
            workHandler.post( new ReportAppMonitorTask(this, appMonitor));
        }

    }

    public void startNewSession(Context ctx) {
    	if(!handlerStarted){
    		Logger.warn("startNewSession handler not started");
    	}else{
    		workHandler.post( new StartNewSessionTask(this));
    	}
    }

    /**
     * The runtime class name of ctx becomes the page name, so onPause must be called with the same
     * kind of context for the page to be closed.
     */
    public void onResume(Context ctx) {
        if (ctx == null) {
            Logger.warn("onResume context can not be null!");
        } else if(!handlerStarted){
        	Logger.warn("onResume handler not started");
        } else {
            String activityName = ctx.getClass().getName();
            workHandler.post(new OnResumeTask(this, activityName));
        }
    }

    public void onPause(Context ctx) {
        if (ctx == null) {
            Logger.warn("onPause context can not be null");
        } else if(!handlerStarted){
        	Logger.warn("onPause handler not started");
        } else {
            String activityName = ctx.getClass().getName();
            workHandler.post(new OnPauseTask(this, activityName));
        }
    }

    // 以下两处方法，直接定义，无须在handler线程中处理
    public void sendEvent(String event) {
        // This runs on TaskExecutor, not the worker thread. If submission fails it is only logged
        // and the event is lost.
        try {
            SendEventTask task = new SendEventTask(appContext, event, workHandler);
            TaskExecutor.execute(task);
        } catch (Throwable t) {
            Logger.error("sendEvent", t);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public void resendRecords(long delay) {
        if (shouldResend()) {
            Runnable resendTask = new ResendRecordsTask(appContext, delay);
            TaskExecutor.executeDelayed(resendTask);
        }
    }

    /**
     * 根据上次发送缓存记录数的时间，判断是否需要再次发送
     * 
     * @return true:需要发送，false:无须发送
     */
    private boolean shouldResend() {
        // The default is 0 when nothing has been stored. A resend is scheduled only while
        // TimeUtils.isExpired returns false for this time.
        long lastResendTime = prefs.getLong("resend_num", 0);
        return !TimeUtils.isExpired(lastResendTime);
    }

    public void onSendRecordOk() {
        Logger.debug("send record num ok");
        // Stores the current wall-clock milliseconds read by shouldResend. commit writes
        // synchronously.
        prefs.edit().putLong("resend_num", System.currentTimeMillis()).commit();
    }

	/**
	 * 获取配置文件信息
	 */
	public String getCfgContent() {
		return prefs.getString("cfg_content", "");
	}

	/**
	 * 保存配置文件信息
	 */
	public void setCfgContent(String content, String appKey) {
		prefs.edit().putString("cfg_content", content).commit();
	}
    
    /**
     * Returns null when nothing is stored or the JSON cannot be parsed. Missing keys fall back to
     * the opt defaults: an empty string or 0.
     */
    public UserInfo2 queryUser() {
		String content = prefs.getString("user", "");
		
		UserInfo2 userInfo = null;
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject contentObj = new JSONObject(content);

				String uid = contentObj.optString("uid");
				int userType = contentObj.optInt("ut");
				String appVersion = contentObj.optString("av");
				long timestamp = contentObj.optLong("ts");

				userInfo = new UserInfo2(uid, userType, appVersion, timestamp);
			} catch (Throwable t) {
				userInfo = null;
				Logger.error("queryUser", t);
                ErrorReporter.getInstance(appContext).report(t, 8001, "queryUser error : " + t.toString());
			}
		}
		
		return userInfo;
	}

	/**
	 * Overwrites the single stored user record; the keys must match those read in queryUser.
	 * Failures are reported, not thrown.
	 */
	public void insertUser(UserInfo2 userInfo) {
        SharedPreferences.Editor editor = prefs.edit();
        
		try {
			JSONObject content = new JSONObject();
			content.put("uid", userInfo.getUid());
			content.put("ut", userInfo.getUserType());
			content.put("av", userInfo.getAppVersion());
			content.put("ts", userInfo.getTimestamp());
			
			editor.putString("user", content.toString());
			editor.commit();
		} catch (Throwable t) {
			Logger.error("insertUser", t);
			ErrorReporter.getInstance(appContext).report(t, 8001, "insertUser error : " + t.toString());
		}
		
	}

	/**
	 * Only one user record is kept, so an update is the same as an insert.
	 */
	public void updateUser(UserInfo2 userInfo) {
        insertUser(userInfo);
	}
}
