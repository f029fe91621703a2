/*
 * Runs push delivery as an Android service. onStartCommand takes its settings from the start
 * intent, or else from shared preferences, and starts nothing unless a host, a bid other than "0"
 * and the push-on flag are present. It then configures PushManager and binds and starts
 * NotifyService once. Pushes reported through onReceivedPushMsg are forwarded to NotifyService
 * over a Messenger. Broadcast receivers apply network, uin and push-on changes, and onDestroy
 * releases every resource before asking for the service to be started again.
 */
package com.tencent.wseal.push;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.tencent.wseal.utils.CConfiguration;

import java.util.ArrayList;

public class PushService extends Service implements INotifyListener {
  /**
   * Used both as the minimum gap between handled connectivity broadcasts and as the delay before
   * changeNet runs.
   */
  private static final int DELAY_POST_NETCHANGE = 25 * 1000;
  private final IBinder mBinder = new LocalBinder(this);
  private Context mContext;
  /**
   * Set and cleared by mConnection; sendMsgToService uses it only while mBounded is true.
   */
  Messenger mNotifyService = null;
  boolean mBounded;
  long mPreNetWorkChangedTime = 0;// 记录上次无线状态发生变化的时间
  Handler mPostHandler; // Handler for timed invocation
  /**
   * Holds the result of bindService, so the bind and start of NotifyService happen only once until
   * onDestroy unbinds.
   */
  private boolean mConnectedNotify = false;// 默认没有绑定成功
  private Runnable mPostRun;

  /**
   * 网络变化监听器
   **/
  private NetStateChangeReceiver mNetStateReceiver;
  private UinChangeReceiver mUinReceiver;
  private PushonChangeReceiver mPushonReceiver;

  /**
   * Returns how many messages were handed to NotifyService, and 0 when the service is unbound, the
   * list is null or empty, or the send throws RemoteException.
   */
  private int sendMsgToService(final String uin, ArrayList<String> msgs) {
    int count = 0;
    if (mBounded && msgs != null) {
      if (msgs != null && msgs.size() > 0) {
        Bundle bundle = null;
        // What 272 marks the message for the receiving handler; the list travels both in the
        // bundle under "msgs" and in obj.
        Message msg = Message.obtain(null, 272, 0, 0);
        bundle = new Bundle();
        bundle.putString("uin", uin);
        bundle.putStringArrayList("msgs", msgs);
        msg.setData(bundle);
        msg.obj = msgs;

        for (int j = 0; j < msgs.size(); j++) {
          PushConstants.pushLog("===================" + msgs.get(j));
        }
        try {
          mNotifyService.send(msg);
          count = msgs.size();
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }
    return count;
  }

  /**
   * Class for interacting with the main interface of the service.
   */
  private ServiceConnection mConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      mNotifyService = new Messenger(service);
      mBounded = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      mNotifyService = null;
      mBounded = false;
    }
  };

  /**
   * With no saved values the defaults are host "" and bid "0", which are exactly the values
   * onStartCommand refuses to start with.
   */
  public void loadConfigs(){
    PushConfig.m_server.host = CConfiguration.getSharedPreferences().getString("WSEAL_PUSH_SERVICE_HOST", "");
    PushConfig.m_server.port = CConfiguration.getSharedPreferences().getInt("WSEAL_PUSH_SERVICE_PORT", 0);
    PushConfig.m_uin = CConfiguration.getSharedPreferences().getString("WSEAL_PUSH_SERVICE_UIN", "0");
    PushConfig.m_debug = CConfiguration.getSharedPreferences().getBoolean("WSEAL_PUSH_SERVICE_DEBUG", false);
    PushConfig.m_deviceId = CConfiguration.getSharedPreferences().getString("WSEAL_PUSH_SERVICE_DEVICEID", "");
    PushConfig.m_bid = CConfiguration.getSharedPreferences().getString("WSEAL_PUSH_SERVICE_BID", "0");
    PushConfig.m_pushon = CConfiguration.getSharedPreferences().getBoolean("WSEAL_PUSH_SERVICE_PUSHON", true);
  }
  /**
   * Each key is committed on its own, so a failure partway through leaves only some of the
   * settings updated.
   */
  public void saveConfigs(){
    CConfiguration.getSharedPreferences().edit().putString("WSEAL_PUSH_SERVICE_HOST", PushConfig.m_server.host).commit();
    CConfiguration.getSharedPreferences().edit().putInt("WSEAL_PUSH_SERVICE_PORT", PushConfig.m_server.port).commit();
    CConfiguration.getSharedPreferences().edit().putString("WSEAL_PUSH_SERVICE_UIN", PushConfig.m_uin).commit();
    CConfiguration.getSharedPreferences().edit().putBoolean("WSEAL_PUSH_SERVICE_DEBUG", PushConfig.m_debug).commit();
    CConfiguration.getSharedPreferences().edit().putString("WSEAL_PUSH_SERVICE_DEVICEID", PushConfig.m_deviceId).commit();
    CConfiguration.getSharedPreferences().edit().putString("WSEAL_PUSH_SERVICE_BID", PushConfig.m_bid).commit();
    CConfiguration.getSharedPreferences().edit().putBoolean("WSEAL_PUSH_SERVICE_PUSHON", PushConfig.m_pushon).commit();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    PushConstants.pushLog("create push service");
    // Registers this service with PushManager, which makes onReceivedPushMsg the route for pushes.
    PushManager.getInstance(this.getApplicationContext()).setNotifyListener(this);

    mContext = this;
    // 获取网络监听，用于检测网络的变化的时候进行网络恢复操作
    IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    mNetStateReceiver = new NetStateChangeReceiver(this);
    registerReceiver(mNetStateReceiver, intentFilter);

    IntentFilter uinFilter = new IntentFilter("com.tencent.wseals.ACTION_PUSH_CHANGE_UIN");
    mUinReceiver = new UinChangeReceiver(this);
    // Only senders that hold the permission WSealPush sends with can change the uin or push-on.
    registerReceiver(mUinReceiver, uinFilter, "android.permission.changeuin", null);

    IntentFilter pushonFilter = new IntentFilter("com.tencent.wseals.ACTION_PUSH_CHANGE_PUSHON");
    mPushonReceiver = new PushonChangeReceiver(this);
    registerReceiver(mPushonReceiver, pushonFilter, "android.permission.stopservice", null);

    // Starting the debounce clock here means connectivity broadcasts received within 25 s of
    // creation are logged and dropped.
    mPreNetWorkChangedTime = System.currentTimeMillis();
  }

  /**
   * 当异常销毁时需要进行重新启动操作，防止service终止
   */
  @Override
  public void onDestroy() {
    // The shutdown order is PushManager first, then the NotifyService binding and service, the
    // pending network task and the three receivers, and finally a restart request.
    PushConstants.pushLog("destroy push service");
    PushManager.getInstance(this.getApplicationContext()).shutdown();

    if (mConnectedNotify) {
      getApplicationContext().unbindService(mConnection);
      mConnectedNotify = false;
    }
    getApplicationContext().stopService(new Intent(getApplicationContext(), NotifyService.class));
    // 取消延时任务
    if (mPostHandler != null) {
      mPostHandler.removeCallbacks(mPostRun);
    }
    // 取消网络状态监听
    if (mNetStateReceiver != null) {
      unregisterReceiver(mNetStateReceiver);
      mNetStateReceiver = null;
    }
    if (mUinReceiver != null) {
      unregisterReceiver(mUinReceiver);
      mUinReceiver = null;
    }
    if (mPushonReceiver != null) {
      unregisterReceiver(mPushonReceiver);
      mPushonReceiver = null;
    }
    PushConstants.pushLog("restart push service");
    // The reboot flag is set before the restart so that the new start can be recognised as a
    // reboot.
    WSealPush.setReboot(true);
    WSealPush.startPushService(this.getApplicationContext(), null);
    super.onDestroy();
  }

  @Override
  public int onReceivedPushMsg(String uin, ArrayList<String> msgs) {
    return sendMsgToService(uin, msgs);
  }

  @SuppressLint("NewApi")
  @Override
  // service 启动入口
  public int onStartCommand(Intent intent, int flags, int startId) {

    // Both the application context and the configuration source must be set before PushManager is
    // used below.
    PushConstants.pushLog("start push service");

    CConfiguration.applicationContext = mContext;
    Bundle bundle = null;
    if (intent!=null) {
        bundle = intent.getExtras();
    }
    // A null intent, as after a sticky restart, or a "reboot" extra set to true makes the service
    // load the saved settings; any other extras replace and persist them.
    if (bundle != null && !bundle.getBoolean("reboot")) {
	PushConfig.m_server.host = bundle.getString("host");
        PushConfig.m_server.port = bundle.getInt("port");
        PushConfig.m_uin = bundle.getString("uin") ;
        PushConfig.m_debug = bundle.getBoolean("debug");
        PushConfig.m_deviceId = bundle.getString("devid") ;
        PushConfig.m_bid = bundle.getString("bid") ;
        PushConfig.m_pushon = bundle.getBoolean("pushon");
        PushConstants.pushLog("save configs to sharedprefrence");
        saveConfigs();
    } else {
        PushConstants.pushLog("load configs from sharedprefrence");
        loadConfigs();
    }

    // Returns START_NOT_STICKY so that the system does not recreate a service that has nothing to
    // connect to.
    if("".equals(PushConfig.m_server.host) || "0".equals(PushConfig.m_bid)){
        PushConstants.pushLog("can not start service with no host");
        return START_NOT_STICKY;
    }

    if(!PushConfig.m_pushon){
        PushConstants.pushLog("wseal push flag is off");
        return START_NOT_STICKY;
    }

    CConfiguration.applicationContext = mContext;
    PushManager.getInstance(this.mContext).setConfig(PushConfig.m_server);
    PushManager.getInstance(this.mContext).initPushReceiver();

    // The start intent passes the same extras on to NotifyService, so it sees the same settings.
    if (!mConnectedNotify) {
      PushConstants.pushLog("bind notify service:");
      mConnectedNotify = getApplicationContext().bindService(new Intent(getApplicationContext(), NotifyService.class), mConnection, Context.BIND_AUTO_CREATE);
      Intent dmnIntent = new Intent();
      dmnIntent.setClass(getApplicationContext(), NotifyService.class);
      if(bundle != null){
          dmnIntent.putExtras(bundle);
      }
      getApplicationContext().startService(dmnIntent);
    }

    // START_STICKY asks the system to recreate the service with a null intent, which leads to the
    // saved-settings path above.
    return START_STICKY;
  }

  /**
   * Gives callers in the same process direct access to the running service through onBind.
   */
  public static class LocalBinder extends Binder {
    final PushService service;

    public LocalBinder(PushService service) {
      this.service = service;
    }

    PushService getService() {
      return service;
    }
  }

  /**
   * 类名称：类描述：网络变化广播接收器 备注消息：
   * 距上次响应超过DELAY_POST_NETCHANGE才延时通知网络变化，以此防抖
   */
  public static class NetStateChangeReceiver extends BroadcastReceiver {

    final PushService service;

    public NetStateChangeReceiver(PushService service) {
      this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      long currntTime = System.currentTimeMillis();
      if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        // For example, if the last handled change was at t=0, a broadcast at t=10 s is dropped,
        // while one at t=30 s schedules changeNet for t=55 s and restarts the clock.
        if (currntTime - service.mPreNetWorkChangedTime > DELAY_POST_NETCHANGE) {
          if (service.mPostHandler == null) {
            service.mPostHandler = new Handler(service.getMainLooper());
          }
          // A new Runnable replaces the stored one each time, and onDestroy cancels only the one
          // stored last.
          service.mPostRun = new Runnable() {
            @Override
            public void run() {
              PushManager.getInstance(service.getApplicationContext()).changeNet();
            }
          };
          service.mPostHandler.postDelayed(service.mPostRun, DELAY_POST_NETCHANGE);
          service.mPreNetWorkChangedTime = currntTime;
          PushConstants.pushLog("net state change : Post net state change event");
        } else {
          PushConstants.pushLog("net state change : < DELAY_POST_NETCHANGE time");
        }
      }
    }
  }

  /**
   * 类名称：类描述：Pushon变化广播接收器 备注消息：
   */
  public static class PushonChangeReceiver extends BroadcastReceiver {
    final PushService service;

    public PushonChangeReceiver(PushService service) {
      this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("com.tencent.wseals.ACTION_PUSH_CHANGE_PUSHON")) {
        // A broadcast without the extra turns push off; the new value is saved but only takes
        // effect on the next onStartCommand.
        boolean newPushon = intent.getBooleanExtra("pushon", false);
        PushConstants.pushLog("pushon change : change pushon from " + PushConfig.m_pushon + " to " + newPushon);
        PushConfig.m_pushon = newPushon;
        // save new pushon to configure
        CConfiguration.getSharedPreferences().edit().putBoolean("WSEAL_PUSH_SERVICE_PUSHON", PushConfig.m_pushon).commit();
      }
    }
  }

  /**
   * 类名称：类描述：uin变化广播接收器 备注消息：
   */
  public static class UinChangeReceiver extends BroadcastReceiver {
    final PushService service;

    public UinChangeReceiver(PushService service) {
      this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("com.tencent.wseals.ACTION_PUSH_CHANGE_UIN")) {
        // The new uin is saved first and then passed to PushManager, so a later start from saved
        // settings uses the same uin.
        String newUin = intent.getStringExtra("uin");
        PushConstants.pushLog("uin change : change uin from " + PushConfig.m_uin + " to " + newUin);
        PushConfig.m_uin = newUin;
        // save new uin to configure
        CConfiguration.getSharedPreferences().edit().putString("WSEAL_PUSH_SERVICE_UIN", PushConfig.m_uin).commit();
        PushManager.getInstance(service.getApplicationContext()).changeUin(PushConfig.m_uin);
      }
    }
  }

}
