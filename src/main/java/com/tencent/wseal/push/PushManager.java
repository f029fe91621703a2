/*
 * Controls the push connection for the whole process. doConnectServer runs on a worker thread
 * started by initPushReceiver. It checks the network, takes the endpoint given to setConfig,
 * replaces any previous engine and protocol, and picks HTTP polling on a type-1 WAP network or a
 * socket otherwise. It then opens the engine and arms a repeating wake alarm that comes back
 * through PushAlarmReceiver to wakeUp. Network changes, protocol events 110 and 120, and a missing
 * engine all lead to reset, which shuts down and reconnects.
 */
package com.tencent.wseal.push;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.tencent.wseal.utils.CConfiguration;
import com.tencent.wseal.utils.WakeLockUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * PushManager类是推送组件的管理类，负责推送组件的初始化、网络环境改变后的重连及uin的改变
 *
 */
public class PushManager {

	public static final int PUSHTYPE_NULL = 0;
	public static final int PUSHTYPE_POLLING = 1;
	public static final int PUSHTYPE_SOCKET = 2;
	
	Context mCtx;
	// pushReceiver Manager 的单例
	private static PushManager self = null;
	private PendingIntent mAlarmIntent;
	private android.app.AlarmManager mAlarmManager;
	/** 启动应用时初始化的事件 */
	private static final int INIT_EVENT = 0x20130912;
	private IPushEngine mPushEngine;
	private IProtocolWrapper mProtocal;
	private NetEndInfo mServer;
	private boolean mIsConfiged;
	private NetEndInfo config;
	INotifyListener mNotify;
	AtomicBoolean isInited = new AtomicBoolean();

	/**
	 * pushReceiver handler 用于处理推送初始化信息
	 *
	 * */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// The handler is created with the no-argument constructor, so it runs on the looper of the
		// thread that built PushManager. An INIT_EVENT schedules one more initPushReceiver 10000
		// ms later if the open failed, and isInited is checked again when the delay ends.
		public void handleMessage(Message message) {
			switch (message.what) {
			case INIT_EVENT:
				if (!isInited.get()) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isInited.get()) {

								initPushReceiver();
							}
						}
					}, 10000);
				}
				break;
			}
		}
	};

	/**
	 * 单利的pushreceiver对象
	 *
	 * */
	private PushManager(Context ctx) {
		mCtx = ctx;
	}
	/**
	 * 连接到push或poll服务器
	 * */
	final synchronized void doConnectServer() {

		// net open
		if (!isNetworkConnected(mCtx)) {
			PushConstants.pushLog("no network connected");
			return;
		}

		// mIsConfiged is never set in this class, so loadConfig runs on every connect and
		// re-stamps auth. A null config from setConfig ends the attempt here.
		if (!mIsConfiged || mServer == null) {
			mServer = loadConfig();
		}

		if (mServer == null) {
			return;
		}

		// shutdown old socket & protocol
		if (mProtocal != null) {
			mProtocal.setProtocalListener(null);
			mProtocal = null;
		}

		if (mPushEngine != null) {
			mPushEngine.closeConn();
			mPushEngine = null;
		}

		// A network of type 1 whose description ends in WAP selects polling; any other network
		// uses the socket engine and records the start time in preferences.
		if (CConfiguration.getNetworkType() == 1
				&& CConfiguration.getNetworkTypeDesc().endsWith("WAP")) {
			mPushEngine = new PushPollingEngine();
			mProtocal = new PullingProtocol();
			String msg3 = "wap & with poll method";
			PushConstants.pushLog(msg3);
		} else {
			mPushEngine = new PushSocketEngine();
			mProtocal = new PushProtocol(mServer);
			// 记录重启时间
			SharedPreferences preferences = CConfiguration
					.getSharedPreferences();
			preferences.edit()
					.putLong("WSEAL_PUSH_SERVICE_PRE_HEART_TIME",
							System.currentTimeMillis()).commit();
			String msg3 = "net & with push method";
			PushConstants.pushLog(msg3);
		}

		// 注册即时连接协议数据接口
		try {
			mProtocal.setProtocalListener(protocolListener);
			// Buffer size 4096 and timeout 10000 go to the engine unchanged. An exception from
			// open leaves isInited at its previous value.
			boolean ret_push = mPushEngine.open(mCtx, mServer, 4096, 10000,
					mProtocal);
			isInited.set(ret_push);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 记录是否连接成功
		String msg2 = "push manager init with ret code: " + isInited;
		PushConstants.pushLog(msg2);

		// 启动报警器
		registertAlarm(PushConstants.WAKE_TIME);
		// The wake alarm above and this retry message both run whether or not the open succeeded;
		// the handler acts only when isInited is false.
		mHandler.sendEmptyMessage(INIT_EVENT);
	}

	/** 取得PushManager的实例 */
	public static PushManager getInstance(Context context) {
		// Only the first non-null context is kept. Later calls return the same instance with its
		// original context, and a null context before creation returns null.
		if (self == null && context != null) {
			self = new PushManager(context);
		}
		return self;
	}

	/** 获取当前Receiver的推送协议类型 */
	private int getPushEngineType() {
		if (mPushEngine == null) {
			return PUSHTYPE_NULL;
		} else {
			// Any engine that is not the socket engine counts as polling.
			if (mPushEngine instanceof PushSocketEngine) {
				return PUSHTYPE_SOCKET;
			} else {
				return PUSHTYPE_POLLING;
			}
		}
	}
	
	/**
	 * 返回当前网络连接是否建立
	 *
	 * @return 网络是否可用，无网络或context为空时返回false
	 * */
	private boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Only the active network is consulted; with no active network the device counts as
		// offline.
		if (activeNetworkInfo != null) {
			return activeNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 读取配置信息
	 *
	 * */
	private NetEndInfo loadConfig() {
		if (config == null) {
			return null;
		} else {
			// Each load stamps auth with the current time in milliseconds as a decimal string and
			// sets establishTime to 120, changing the very object passed to setConfig.
			config.auth = System.currentTimeMillis() + "";
			config.establishTime = 120L;
			return config;
		}
	}

	/**
	 * 复位内部实例变量
	 *
	 */
	final void reset() {
		// 复位内部实例变量
		shutdown();

		// 重新初始化
		isInited.set(false);
		// Reconnection happens on a new thread, so reset returns before the new engine exists.
		initPushReceiver();
	}

	/**
	 * 当网络变化时，重新连接推送服务
	 *
	 * */
	public void changeNet() {
		if (CConfiguration.getNetworkType() == 1
				&& CConfiguration.getNetworkTypeDesc().endsWith("WAP")) {
			// PUSHTYPE_NULL also differs from the wanted type, so with no engine either branch
			// resets.
			int nowPushType = getInstance(mCtx).getPushEngineType();
			if (nowPushType != PUSHTYPE_POLLING) {
				reset();
				String msg3 = "changeing push engine to wap polling";
				PushConstants.pushLog(msg3);
			}
		} else {
			int nowPushType = getInstance(mCtx).getPushEngineType();
			if (nowPushType != PUSHTYPE_SOCKET) {
				reset();
				String msg3 = "changeing push engine to net push";
				PushConstants.pushLog(msg3);
			}
		}
	}

	/**
	 * 当用户的uin变化时，重新设置Uin
	 */
	public void changeUin(String newUin){
		// Does nothing while no protocol exists.
		if (mProtocal != null){
			// uin变更事件
			mProtocal.setEvent(0x20130828, newUin);
		}
	}
	
	/**
	 * 连接到服务器。连接建立分两个阶段，第一阶段：配置读取连接，第二阶段：连接到服务器。该方法运行在UI线程，本身运行耗时，故放入了新线程中。
	 *
	 * */
	public void initPushReceiver() {

		final PushManager tmp = this;

		// 新线程
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				// Assigned on the worker thread before doConnectServer, which reads the network
				// type and preferences through CConfiguration.
				CConfiguration.applicationContext = tmp.mCtx;
				// 调用连接服务器的方法
				doConnectServer();
			}
		});
		thread.start();

		String msg3 = "start initPushReceiver thead id: " + thread.getId();
		PushConstants.pushLog(msg3);
	}

	/** 注册AlarmManager事件 */
	public void registertAlarm(long NextTime) {
		long t_next_time = PushConstants.WAKE_TIME;

		// Requests are clamped to the range WAKE_TIME..2*WAKE_TIME: 100000 becomes 180000, 240000
		// stays, and 500000 becomes 360000.
		if (NextTime >= PushConstants.WAKE_TIME) {
			// 如果发来了下次时间，那么设定闹铃时间
			if (NextTime > 2 * PushConstants.WAKE_TIME) {
				t_next_time = 2 * PushConstants.WAKE_TIME; // 检测上限6分钟
			} else {
				t_next_time = NextTime;
			}
		}

		// Cancelling the previous PendingIntent first keeps a single repeating alarm; the first
		// tick fires one interval from now.
		if (mAlarmIntent != null) {
			mAlarmManager.cancel(mAlarmIntent);
		}
		Intent intent;
		intent = new Intent(mCtx.getApplicationContext(), PushAlarmReceiver.class);
		intent.setAction(PushConstants.ALARM_WAKE_ACTION);
		mAlarmIntent = PendingIntent.getBroadcast(mCtx, 0, intent, 0);
		mAlarmManager = (android.app.AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);

		// 开始定时器
		long firstricktime = System.currentTimeMillis() + t_next_time;
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstricktime,
				t_next_time, mAlarmIntent);
	}

	public void setConfig(NetEndInfo config) {
		this.config = config;
	}

	public void setNotifyListener(INotifyListener notifyListener) {
		this.mNotify = notifyListener;
	}

	/** 关闭pushReceiver进程的操作 */
	public synchronized void shutdown() {
		if (mProtocal != null) {
			mProtocal.setProtocalListener(null);
			mProtocal = null;
		}
		if (mPushEngine != null) {
			mPushEngine.closeConn();
			mPushEngine = null;
		}
		// The alarm is cancelled but mAlarmIntent is kept, so a later registertAlarm cancels it
		// again before re-arming.
		if (mAlarmIntent != null) {
			mAlarmManager.cancel(mAlarmIntent);
		}
	}

	/**
	 * 启动心跳包。推送引擎不存在时重新初始化。
	 *
	 * */
	public void wakeUp() {
		// The wake lock covers engine.wakeup or the start of reset. A missing engine means no
		// connection exists, so a full reconnect is started.
		WakeLockUtil.acquireWakeLock(mCtx);

		IPushEngine engine = mPushEngine;
		if (engine != null) {
			engine.wakeup();
		} else {
			PushConstants.pushLog("pushEngine is null");
			reset();
		}
		WakeLockUtil.releaseWakeLock();

	}
	
	private IProtocolWrapper.IProtocolListener protocolListener = new IProtocolWrapper.IProtocolListener() {
		@Override
		public int onProtocolEvent(int event) {
			
			PushConstants.pushLog("recevied err event: " + event);
			switch (event) {
				// Only events 110 and 120 trigger a reconnect, and every event, handled or not,
				// returns 0.
				case 110:
				case 120:
					reset();
					break;
			}
			
			return 0;
			
		}

		
		@Override
		public int onReceivePush(String bid, ArrayList<String> pushData) {
			
			// Without a listener the message is dropped and 0 is returned.
			if (mNotify != null){
				return mNotify.onReceivedPushMsg(bid, pushData);
			}else{
				return 0;
			}
		}
		
	};	
}
