/*
 * Collects analytics calls from the app and runs them one at a time on a dedicated HandlerThread,
 * turning each into a JSON event that is cached and later uploaded. getInstance builds one shared
 * dispatcher whose constructor starts the thread and queues InitTask first. Because of that order,
 * later tasks on the thread run after InitTask has loaded the preferences, refreshed the stored
 * user record and set the enabled flag. Public methods validate their arguments and only post a
 * task; each tracking task checks enabled, builds an event and passes its JSON to sendEvent.
 * sendEvent stores the event on a TaskExecutor thread and posts the send back to the worker
 * thread. The preferences file odk_prefs holds the user record, the config text and the time of
 * the last record-count upload.
 */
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
import com.tencent.odk.client.cache.EventStore;
import com.tencent.odk.client.repository.CommonInfoRepository;
import com.tencent.omgid.env.OmgIdHolder;
import com.tencent.odk.client.repository.PageRepository;
import com.tencent.odk.client.service.event.PageViewEvent;
import com.tencent.odk.client.repository.EventSizeLimit;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.service.event.MonitorStatEvent;
import com.tencent.odk.GameUserInfo;
import com.tencent.odk.client.service.event.MtaGameUserEvent;
import com.tencent.odk.client.service.event.AdditionEvent;
import com.tencent.odk.client.repository.EventRepository;
import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.OdkConfig;
import com.tencent.odk.client.utils.Uploader;
import com.tencent.odk.client.utils.UploadCallback;
import com.tencent.odk.client.service.core.NetworkChecker;

/**
 * 事件分发器，各项统计任务在单独的Handler线程中处理
 */
public class EventDispatcher {
    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully built
     * dispatcher to other threads.
     */
    private volatile static EventDispatcher instance = null;

    /**
     * Static and read by every nested task. It is set in the constructor before InitTask is
     * posted, because InitTask and later tasks read it on the worker thread. It holds the
     * application context when there is one, otherwise the context passed in.
     */
    static Context appContext;
    /**
     * Written by InitTask on the worker thread and read from other threads, hence volatile. The
     * config and user accessors below use it directly, so they expect InitTask to have run
     * already; loadPrefs fills it lazily instead.
     */
    volatile SharedPreferences prefs; // 客户端配置持久化

    /**
     * Bound to workerThread's Looper, so posted tasks run one at a time in the order they were
     * posted.
     */
    private Handler workHandler; // 工作线程，执行不定祖塞任务
    private HandlerThread workerThread; // 工作线程，执行不定祖塞任务

    protected volatile boolean active;

    /**
     * A single shared instance, so removeCallbacks in getDeviceId can find and drop a copy that is
     * already queued.
     */
    Runnable deviceIdTask; // 加载设备ID任务
    /**
     * Handed to EventStore by InitTask, which then reports finished sends through it.
     */
    SendCallback sendCallback;
    
    /**
     * Stays empty until FetchDeviceIdTask finds the id entries. It is written on the worker thread
     * and read from callers' threads.
     */
    volatile String deviceId = ""; // 设备id
    volatile String sessionId = ""; // 会话ID
    
    /**
     * Becomes true only at the end of a successful InitTask. Every tracking task returns without
     * doing anything while it is false.
     */
    AtomicBoolean enabled = new AtomicBoolean(false);  // 功能是否启用

    // Handler线程是否已启动
    private volatile boolean handlerStarted = false;

    private EventDispatcher(Context context) {
        workerThread = new HandlerThread("odk_handler_thread");
        
        active = false;
        this.deviceIdTask = new FetchDeviceIdTask(this);
        this.sendCallback = new SendCallbackImpl(this);

        // A null context aborts construction with an exception, so getInstance leaves instance
        // null and a later call can try again. The worker thread is created but never started in
        // that case.
        if (context == null) {
            Logger.warn("ODK init The Context can not be null!");
            throw new IllegalArgumentException("init context is null");
        } else {
            try {
                workerThread.start();
                workHandler = new Handler(workerThread.getLooper());
                // Set only once the Looper-backed handler exists. If starting the thread fails,
                // the flag stays false and every public track or report method only logs a
                // warning.
                handlerStarted = true;
    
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
                // The current default handler is read first and passed to CrashHandler, which then
                // becomes the process-wide default for uncaught exceptions.
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(appContext, handler));
            }catch(Throwable t){
            	// Any setup failure is reported with code 1001 and swallowed, so the constructor
            	// still returns a dispatcher, possibly with handlerStarted still false.
            	ErrorReporter.getInstance(context).report(t, 1001, "init " + t.toString());
                Logger.error("odk init", t);
                Logger.warn("init failed, odk will be disabled");
            }
        }
    }

    public static EventDispatcher getInstance(Context ctx) {
        // The unsynchronized first check keeps the common path free of locking. The second check
        // inside the lock stops two threads that both passed the first check from building two
        // dispatchers. The context matters only on first construction; later calls ignore it.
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
        // Returns the current value at once, which is empty until the worker thread has loaded it.
        // While it is empty, each call removes any queued fetch and posts a fresh one, so repeated
        // calls keep at most one pending FetchDeviceIdTask.
        if (TextUtils.isEmpty(deviceId)) {
            workHandler.removeCallbacks(deviceIdTask);
            workHandler.post(deviceIdTask);
        }

        return deviceId;
    }

    public String getSessionId() {
        // Returns whatever FetchDeviceIdTask last stored, empty until then. Unlike getDeviceId, it
        // never queues a fetch.
        return sessionId;
    }

    public void trackBeginPage(Context ctx, String pageName) {
        // Empty names, and calls made before the worker thread started, are dropped with a
        // warning. The other track and report methods below follow the same pattern of checking
        // the input, checking handlerStarted and then posting.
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
            // No labels are passed on this path; the task builds its event with null labels and
            // the caller's duration.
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
        // Unlike the other guards, an empty QQ number is logged at info level, not as a warning.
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
    	// There is no argument to validate, so only the handler check applies.
    	if(!handlerStarted){
    		Logger.warn("startNewSession handler not started");
    	}else{
    		workHandler.post( new StartNewSessionTask(this));
    	}
    }

    public void onResume(Context ctx) {
        if (ctx == null) {
            Logger.warn("onResume context can not be null!");
        } else if(!handlerStarted){
        	Logger.warn("onResume handler not started");
        } else {
            // The page name is the runtime class name of the passed context, such as a fully
            // qualified Activity class. That is how onResume and onPause on the same Activity pair
            // up through trackBeginPage and trackEndPage.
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
        // Called from the worker-thread tasks. Storing is handed to TaskExecutor instead of
        // running on the worker thread, and workHandler is passed along so the follow-up send is
        // posted back to it. Failures while creating or submitting the task are only logged.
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

    /**
     * The value given here becomes the record count of ResendRecordsTask and is uploaded under the
     * key rn. TaskExecutor.executeDelayed decides when the task runs.
     */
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
        // Before any context exists, loadPrefs returns null and nothing is resent. Otherwise it
        // reads the time stored under resend_num by onSendRecordOk, which is 0 if never set. A
        // resend happens only when TimeUtils.isExpired returns false for that time.
        SharedPreferences p = loadPrefs();
        if (p == null) {
            return false;
        }
        long lastResendTime = p.getLong("resend_num", 0);
        return !TimeUtils.isExpired(lastResendTime);
    }

    private SharedPreferences loadPrefs() {
        // Reads the volatile field once into a local, so the null check and the return see the
        // same value. If InitTask has not set it yet, this opens the same odk_prefs file and
        // caches it.
        SharedPreferences p = prefs;
        if (p == null && appContext != null) {
            p = appContext.getSharedPreferences("odk_prefs", Context.MODE_PRIVATE);
            prefs = p;
        }
        return p;
    }

    public void onSendRecordOk() {
        Logger.debug("send record num ok");
        // commit writes synchronously. The stored value is the current wall-clock time in
        // milliseconds, which shouldResend later reads back.
        prefs.edit().putLong("resend_num", System.currentTimeMillis()).commit();
    }

	/**
	 * 获取配置文件信息
	 */
	public String getCfgContent() {
		// Returns an empty string when nothing has been saved.
		return prefs.getString("cfg_content", "");
	}

	/**
	 * 保存配置文件信息
	 */
	public void setCfgContent(String content, String appKey) {
		// Replaces any previously saved content through a synchronous commit.
		prefs.edit().putString("cfg_content", content).commit();
	}
    
    public UserInfo2 queryUser() {
		// The user record is a JSON string under the key user. A missing or empty record gives
		// null without any parsing.
		String content = prefs.getString("user", "");
		
		UserInfo2 userInfo = null;
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject contentObj = new JSONObject(content);

				// The opt getters fill missing keys with defaults, empty strings and zeros,
				// instead of throwing, so only unparsable text reaches the catch. For example,
				// {"uid":"a","ut":2} gives uid a, type 2, an empty version and timestamp 0.
				String uid = contentObj.optString("uid");
				int userType = contentObj.optInt("ut");
				String appVersion = contentObj.optString("av");
				long timestamp = contentObj.optLong("ts");

				userInfo = new UserInfo2(uid, userType, appVersion, timestamp);
			} catch (Throwable t) {
				// A corrupt record is treated as no record, which leads InitTask to write a fresh
				// type-1 user over it.
				userInfo = null;
				Logger.error("queryUser", t);
                ErrorReporter.getInstance(appContext).report(t, 8001, "queryUser error : " + t.toString());
			}
		}
		
		return userInfo;
	}

	public void insertUser(UserInfo2 userInfo) {
        // Overwrites the whole record with the four fields under the short keys that queryUser
        // reads. If building the JSON fails, the old record is left as it was and code 8001 is
        // reported.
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

	public void updateUser(UserInfo2 userInfo) {
        // Same write as insertUser, because the record is one replaceable string.
        insertUser(userInfo);
	}

    /**
     * 工作线程中的初始化：打开配置、更新用户记录、打开事件缓存，完成后启用各统计任务
     */
    static class InitTask implements Runnable {
        final EventDispatcher owner;

        InitTask(EventDispatcher owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            try {
                Context context = EventDispatcher.appContext;
                // The preferences are opened first because queryUser and insertUser below
                // dereference prefs directly.
                owner.prefs = context.getSharedPreferences("odk_prefs", Context.MODE_PRIVATE);

                // 用户类型：1 新用户（首日），2 老用户，3 版本升级（当日）
                String appVersion = String.valueOf(CommonInfoRepository.getAppVersion(context));
                long now = System.currentTimeMillis();
                UserInfo2 user = owner.queryUser();
                // With no stored record, a type-1 user is created, keyed by the machine id and
                // stamped with the current time.
                if (user == null) {
                    owner.insertUser(new UserInfo2(CommonInfoRepository.getMachineId(context), 1, appVersion, now));
                } else if (!appVersion.equals(user.getAppVersion())) {
                    owner.updateUser(new UserInfo2(user.getUid(), 3, appVersion, now));
                } else if (user.getUserType() != 2 && !TimeUtils.isExpired(user.getTimestamp())) {
                    owner.updateUser(new UserInfo2(user.getUid(), 2, appVersion, user.getTimestamp()));
                }

                // The callback is registered before enabled is set, so the store can already
                // report successful sends once the first event arrives.
                EventStore.getInstance(context).setSendCallback(owner.sendCallback);
                // Reached only if everything above succeeded. On any exception enabled stays
                // false, and every queued and later tracking task does nothing.
                owner.enabled.set(true);
                Logger.info("odk init ok");
            } catch (Throwable t) {
                Logger.error("odk init", t);
                ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 1001, "InitTask " + t.toString());
            }
        }
    }

    /**
     * 加载设备ID：取 OMGID SDK 当前的 omg id 和 biz id，尚未获取到时保持为空，下次再取
     */
    static class FetchDeviceIdTask implements Runnable {
        final EventDispatcher owner;

        FetchDeviceIdTask(EventDispatcher owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // OmgIdHolder.instance is read without locking. When it, or its omg entry, is missing,
            // nothing changes and deviceId stays empty, so the next getDeviceId call queues
            // another attempt.
            OmgIdHolder holder = OmgIdHolder.instance;
            if (holder != null && holder.omgIdEntry != null) {
                owner.deviceId = holder.omgIdEntry.getId();
                // sessionId falls back to an empty string when the second entry is absent.
                owner.sessionId = holder.otherIdEntry != null ? holder.otherIdEntry.getId() : "";
                Logger.debug("device id loaded " + owner.deviceId);
            }
        }
    }

    static class OnResumeTask implements Runnable {
        final EventDispatcher owner;
        final String activityName;

        OnResumeTask(EventDispatcher owner, String activityName) {
            this.owner = owner;
            this.activityName = activityName;
        }

        @Override
        public void run() {
            try {
                // Runs on the worker thread but goes back through the public trackBeginPage, which
                // queues a second task. The page start is therefore recorded one hop later, after
                // anything queued in between.
                if(owner.enabled.get()){
                    owner.trackBeginPage(EventDispatcher.appContext, activityName);
                }
            } catch (Throwable ex) {
                Logger.error(ex.getMessage(), ex);
                ErrorReporter.getInstance(EventDispatcher.appContext).report(ex, 8001, "onResume " + ex.toString());
            }
        }
    }

    static class OnPauseTask implements Runnable {
        final EventDispatcher owner;
        final String activityName;

        OnPauseTask(EventDispatcher owner, String activityName) {
            this.owner = owner;
            this.activityName = activityName;
        }

        @Override
        public void run() {
            if(owner.enabled.get()){
                try {
                    // Likewise goes through trackEndPage, so the end is handled by a separately
                    // queued TrackEndPageTask.
                    owner.trackEndPage(EventDispatcher.appContext, activityName);
                } catch (Throwable t) {
                    Logger.error("onPause", t);
                    ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "onPause " + activityName + " " + t.toString());
                }
            }
        }
    }

    static class TrackBeginPageTask implements Runnable {
        final EventDispatcher owner;
        final String pageName;

        TrackBeginPageTask(EventDispatcher owner, String pageName) {
            this.owner = owner;
            this.pageName = pageName;
        }

        @Override
        public void run() {
            if(owner.enabled.get()){
                try {
                	// Records the page start through PageRepository first, then refreshes the
                	// shared common info.
                	PageRepository.insertPage(EventDispatcher.appContext, pageName);
                    CommonInfoRepository.updateCommonInfo(EventDispatcher.appContext);
                } catch (Throwable t) {
                    Logger.error("trackBeginPage", t);
                    ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "trackBeginPage " + pageName + " " + t.toString());
                }
            }
        }
    }

    static class TrackEndPageTask implements Runnable {
        final EventDispatcher owner;
        final String pageName;

        TrackEndPageTask(EventDispatcher owner, String pageName) {
            this.owner = owner;
            this.pageName = pageName;
        }

        @Override
        public void run() {
            if(owner.enabled.get()) {
                try {
                    // The returned value is used directly as the page duration. A negative result
                    // means no event is built or sent.
                    long duration = PageRepository.getPageStartTime(EventDispatcher.appContext, pageName);
                    if(duration>=0){
                    	PageViewEvent event = new PageViewEvent(EventDispatcher.appContext, pageName, duration);
                    	String jsonData = event.toJson();
                    	owner.sendEvent(jsonData);
                    }
                } catch (Throwable t) {
                    Logger.error("trackEndPage", t);
                    ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "trackEndPage " + pageName + " " + t.toString());
                }
            }
        }
    }

    static class ReportErrorTask implements Runnable {
        final EventDispatcher owner;
        final String errorMessage;

        ReportErrorTask(EventDispatcher owner, String errorMessage) {
            this.owner = owner;
            this.errorMessage = errorMessage;
        }

        @Override
        public void run() {
            if(owner.enabled.get()){
                try{
                    // Built as a USER_MSG error that carries the text and no throwable.
                    ErrorEvent event = new ErrorEvent(EventDispatcher.appContext, ErrorType.USER_MSG, errorMessage, null, null);
                    String jsonData = event.toJson();
                    // The limit is compared with the byte length in the platform default charset,
                    // not with the character count. Oversized events are not sent; they are
                    // reported with code 3001 instead.
                    if (jsonData.getBytes().length > EventSizeLimit.getMaxSize()) {
                        Logger.warn("reportError error is too long " + errorMessage);
                        ErrorReporter.getInstance(EventDispatcher.appContext).report(null, 3001, "reportError too long " + errorMessage.substring(0, 100));
                    } else {
                        owner.sendEvent(jsonData);
                    }
                }catch (Throwable t){
                    Logger.error("reportError", t);
                    ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "reportError " + errorMessage + " " + t.toString());
                }
            }
        }
    }

    static class ReportExceptionTask implements Runnable {
        final EventDispatcher owner;
        final Throwable throwable;

        ReportExceptionTask(EventDispatcher owner, Throwable throwable) {
            this.owner = owner;
            this.throwable = throwable;
        }

        @Override
        public void run() {
            if(owner.enabled.get()) {
                try{
                    // Uses the throwable's message, which may be null, together with the throwable
                    // itself. The same byte-size rule as in ReportErrorTask applies.
                    ErrorEvent event = new ErrorEvent(EventDispatcher.appContext, ErrorType.USER_EXCEPTION, throwable.getMessage(), throwable, null);
                    String jsonData = event.toJson();
                    if (jsonData.getBytes().length > EventSizeLimit.getMaxSize()) {
                        Logger.warn("reportException exception is too long " + throwable.toString());
                        ErrorReporter.getInstance(EventDispatcher.appContext).report(null, 3001, "reportException too long " + throwable.toString() + " msg:" + throwable.getMessage());
                    } else {
                        owner.sendEvent(jsonData);
                    }
                }catch (Throwable t){
                    Logger.error("reportException", t);
                    ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "reportException " + t.toString());
                }
            }
        }
    }

    static class ReportAppMonitorTask implements Runnable {
        final EventDispatcher owner;
        final MonitorInfo appMonitor;

        ReportAppMonitorTask(EventDispatcher owner, MonitorInfo appMonitor) {
            this.owner = owner;
            this.appMonitor = appMonitor;
        }

        @Override
        public void run() {
            if(owner.enabled.get()){
                try {
                	// reportAppMonitorStat already checked that appMonitor and its interface name
                	// are non-null before queueing this task.
                	MonitorStatEvent event = new MonitorStatEvent(EventDispatcher.appContext, appMonitor);
                    String jsonData = event.toJson();
                    owner.sendEvent(jsonData);
                } catch (Throwable t) {
                    Logger.error("reportAppMonitorStat", t);
                    ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "reportAppMonitorStat " + appMonitor.getInterfaceName() + t.toString());
                }
            }
        }
    }

    static class ReportGameUserTask implements Runnable {
        final EventDispatcher owner;
        final GameUserInfo gameUser;

        ReportGameUserTask(EventDispatcher owner, GameUserInfo gameUser) {
            this.owner = owner;
            this.gameUser = gameUser;
        }

        @Override
        public void run() {
            if(owner.enabled.get()){
                try {
                    // An event is built only for a non-null, non-empty account; otherwise a
                    // warning is logged and nothing is sent.
                    if (gameUser.getAccount() != null && gameUser.getAccount().length() > 0) {
                        MtaGameUserEvent event = new MtaGameUserEvent(EventDispatcher.appContext, gameUser);
                        String jsonData = event.toJson();

                        owner.sendEvent(jsonData);
                    } else {
                        Logger.warn("The account of gameUser on StatService.reportGameUser() can not be null or empty!");
                    }
                } catch (Throwable t) {
                    Logger.error("reportGameUser", t);
                    ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "reportGameUser " + t.toString());
                }
            }
        }
    }

    /**
     * 保存 QQ 号，之后的事件都带上它，并上报一个带 QQ 号的补充事件
     */
    static class ReportQQTask implements Runnable {
        final EventDispatcher owner;
        final String qq;

        ReportQQTask(EventDispatcher owner, String qq) {
            this.owner = owner;
            this.qq = qq;
        }

        @Override
        public void run() {
            if (owner.enabled.get()) {
                try {
                    CommonInfoRepository.setQqNumber(EventDispatcher.appContext, qq);
                    owner.sendEvent(new AdditionEvent(EventDispatcher.appContext).toJson());
                } catch (Throwable t) {
                    Logger.error("reportQQ", t);
                    ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "reportQQ " + t.toString());
                }
            }
        }
    }

	static class StartNewSessionTask implements Runnable {
		final EventDispatcher owner;

		StartNewSessionTask(EventDispatcher owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			if(owner.enabled.get()){
				try {
					// The session change is left entirely to CommonInfoRepository; nothing is sent
					// here.
					CommonInfoRepository.startNewSession(EventDispatcher.appContext);
				} catch (Throwable ex) {
					Logger.error(ex.getMessage(), ex);
					ErrorReporter.getInstance(EventDispatcher.appContext).report(ex, 8001, "startNewSession " + ex.toString());
				}
			}
		}
	}

    /**
     * 记录计时事件的开始时间，键与结束时 CustomEvent 生成的键相同
     */
    static class CustomBeginEventTask implements Runnable {
        final EventDispatcher owner;
        final String eventId;
        final String[] labels;
        final Properties prop;

        CustomBeginEventTask(EventDispatcher owner, String eventId, String[] labels, Properties prop) {
            this.owner = owner;
            this.eventId = eventId;
            this.labels = labels;
            this.prop = prop;
        }

        @Override
        public void run() {
            if (owner.enabled.get()) {
                try {
                    // The key is built by CustomEvent.buildParamString from the id, labels and
                    // properties. A later end call must pass equal values for the keys to match.
                    EventRepository.beginEvent(EventDispatcher.appContext, CustomEvent.buildParamString(eventId, labels, prop));
                } catch (Throwable t) {
                    Logger.error("trackCustomBeginEvent", t);
                    ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "trackCustomBeginEvent " + eventId + " " + t.toString());
                }
            }
        }
    }

    /**
     * 结束计时事件：CustomEvent 按同一个键取出时长，然后发送
     */
    static class CustomEndEventTask implements Runnable {
        final EventDispatcher owner;
        final String eventId;
        final String[] labels;
        final Properties prop;

        CustomEndEventTask(EventDispatcher owner, String eventId, String[] labels, Properties prop) {
            this.owner = owner;
            this.eventId = eventId;
            this.labels = labels;
            this.prop = prop;
        }

        @Override
        public void run() {
            if (owner.enabled.get()) {
                try {
                    CustomEvent event = new CustomEvent(EventDispatcher.appContext, eventId, labels, prop);
                    owner.sendEvent(event.toJson());
                } catch (Throwable t) {
                    Logger.error("trackCustomEndEvent", t);
                    ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "trackCustomEndEvent " + eventId + " " + t.toString());
                }
            }
        }
    }

    /**
     * 发送调用方给出时长的自定义事件
     */
    static class CustomKVTimeIntervalEventTask implements Runnable {
        final EventDispatcher owner;
        final String eventId;
        final Properties prop;
        final int duration;

        CustomKVTimeIntervalEventTask(EventDispatcher owner, String eventId, Properties prop, int duration) {
            this.owner = owner;
            this.eventId = eventId;
            this.prop = prop;
            this.duration = duration;
        }

        @Override
        public void run() {
            if (owner.enabled.get()) {
                try {
                    // Labels are always null on this path, and setDuration supplies the caller's
                    // duration for the event.
                    CustomEvent event = new CustomEvent(EventDispatcher.appContext, eventId, null, prop);
                    event.setDuration(duration);
                    owner.sendEvent(event.toJson());
                } catch (Throwable t) {
                    Logger.error("trackCustomKVTimeIntervalEvent", t);
                    ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "trackCustomKVTimeIntervalEvent " + eventId + " " + t.toString());
                }
            }
        }
    }

    /**
     * 把事件存入本地缓存，再通过工作线程安排一次发送；开启智能上报时只在 WIFI 下立即发送，其余的等发送周期
     */
    static class SendEventTask implements Runnable {
        final Context context;
        final String event;
        final Handler handler;

        SendEventTask(Context context, String event, Handler handler) {
            this.context = context;
            this.event = event;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                final EventStore store = EventStore.getInstance(context);
                // If insertEvent returns false, nothing is scheduled. Because of short-circuiting,
                // the Wi-Fi check runs only after a successful insert while smart reporting is on.
                if (store.insertEvent(event)
                        && (!OdkConfig.isEnableSmartReporting() || NetworkChecker.getInstance(context).isWifi())) {
                    // scheduleSend is posted to the worker handler, so sends are triggered from
                    // the same single thread as the tracking tasks, not from the executor thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            store.scheduleSend();
                        }
                    });
                }
            } catch (Throwable t) {
                Logger.error("sendEvent", t);
                ErrorReporter.getInstance(context).report(t, 8001, "sendEvent " + t.toString());
            }
        }
    }

    /**
     * 上报启动时本地缓存的记录数（每天一次，成功后由 CacheUploadCallback 记下时间）
     */
    static class ResendRecordsTask implements Runnable {
        final Context context;
        final long recordCount;

        ResendRecordsTask(Context context, long recordCount) {
            this.context = context;
            this.recordCount = recordCount;
        }

        @Override
        public void run() {
            // When the stat service is disabled, the task returns before building anything.
            if (!OdkConfig.isEnableStatService()) {
                return;
            }
            try {
                // Extends the AdditionEvent JSON with the count under rn and wraps it in a
                // one-element JSON array. The text is converted to bytes by TimeUtils.toBytes and
                // uploaded; failures are only logged.
                JSONObject jsonObject = new JSONObject(new AdditionEvent(context).toJson());
                jsonObject.put("rn", recordCount);
                byte[] data = TimeUtils.toBytes("[" + jsonObject.toString() + "]");
                Uploader.upload(context, data, new CacheUploadCallback(context, OdkConfig.getStatReportUrl()));
            } catch (Throwable t) {
                Logger.error("resendRecords", t);
            }
        }
    }

    static class SendCallbackImpl implements SendCallback {
        final EventDispatcher owner;

        SendCallbackImpl(EventDispatcher owner) {
            this.owner = owner;
        }

        @Override
        public void onSendSuccess() {
            // Called by EventStore after a successful send, and tells the store to drop the
            // records that were sent.
            EventStore eventStore = EventStore.getInstance(EventDispatcher.appContext);
            eventStore.clearSentRecords();
        }
    }

	/**
	 * 上报缓存记录数回调
	 */
	public static class CacheUploadCallback implements UploadCallback {

		private Context context;

		public CacheUploadCallback(Context context, String url) {
			this.context = context;
		}

		@Override
		public void onUploadResult(int statusCode, String response, Throwable error) {
			// An empty response counts as a failure even with status 200. Only a 200 with a
			// non-empty body records the success time, through the existing singleton, whose prefs
			// must already be loaded.
			if (TextUtils.isEmpty(response)) {
				Logger.warn("上报缓存记录数失败，错误码：" + statusCode + ",错误信息为空");
			} else if (statusCode != 200) {
				Logger.warn("上报缓存记录数失败，错误码：" + statusCode + ",错误信息：" + response);
			} else {
				// 发送成功，重置发送缓存记录数的时间
				EventDispatcher.getInstance(context).onSendRecordOk();
			}
		}
	}
}
