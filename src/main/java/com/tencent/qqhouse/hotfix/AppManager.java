/*
 * Keeps process-wide app state in one shared singleton and runs startup of the bundled SDKs. The
 * application object first stores the context, then calls initSdks, which sets up the default
 * EventBus, Fresco, the player SDK, network and storage receivers and several manager singletons,
 * starts IMService and hands live-module setup to the task pool. Other code reads the shared
 * context and intent, tracks a current and previous key, posts work to one Handler, and counts
 * started activities.
 */
package com.tencent.qqhouse.hotfix;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.tencent.qqhouse.EventBusIndex;
import com.tencent.qqhouse.task.TaskRunner;
import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.utils.IMLog;
import com.tencent.qqhouse.live.manager.LiveManager;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.CityManager;
import com.tencent.qqhouse.managers.CrashHandler;
import com.tencent.qqhouse.receiver.ExternalStorageReceiver;
import com.tencent.qqhouse.receiver.NetStatusReceiver;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用管理
 */
public class AppManager{

    private Context context;
    private Intent intent;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that first
     * loads the singleton, and that thread must already have a Looper; post and postDelayed run
     * their tasks on that thread.
     */
    private Handler handler = new Handler();
    public boolean initialized = false;
    /**
     * Both keys start empty rather than null because setCurrentKey calls equals on currentKey.
     */
    private String currentKey = "";
    private String previousKey = "";
    /**
     * Count of activities between onStart and onStop, kept by the lifecycle callback in
     * QQHouseApplicationLike; zero means no activity is visible.
     */
    public int activeCount = 0;


    /**
     * The JVM initializes this holder class once, on the first getInstance call, so all callers
     * share one AppManager.
     */
    private static class InstanceHolder {
        private static final AppManager INSTANCE = new AppManager();
    }

    public static synchronized AppManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public String getCurrentKey() {
        return currentKey;
    }

    public String getPreviousKey() {
        return previousKey;
    }

    /**
     * Only a real change shifts the old key into previousKey: with current "a", setting "b" gives
     * previous "a", current "b"; setting "b" again changes nothing. Pass non-null keys, since a
     * stored null makes the next call's equals throw.
     */
    public void setCurrentKey(String currentKey) {
        if (!this.currentKey.equals(currentKey)) {
            this.previousKey = this.currentKey;
            this.currentKey = currentKey;
        }
    }

    /**
     * Requires setContext first, because Fresco, the player SDK, the receivers and the managers
     * all read the context.
     */
    public void initSdks() {
        // installDefaultEventBus throws if the default bus already exists; the exception is only
        // printed, so the rest of the setup still runs.
        try {
            //EventBus 初始化（添加索引，关闭日志及无订阅者、订阅者异常事件）
            EventBus.builder()
                    .addIndex(new EventBusIndex())
                    .logNoSubscriberMessages(false)
                    .logSubscriberExceptions(false)
                    .sendNoSubscriberEvent(false)
                    .sendSubscriberExceptionEvent(false)
                    .installDefaultEventBus();
        } catch(Exception e) {
            e.printStackTrace();
        }

        //Fresco 初始化
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(context, config);

        //关闭播放器调试日志
        TVK_SDKMgr.setDebugEnable(false);
        //初始化播放器SDK
        TVK_SDKMgr.initSdk(getContext(),"YOUR_TVK_APP_KEY","");

        // Seeds the static network and storage flags before registering, so readers have a value
        // before the first broadcast arrives.
        registerNetworkReceivers();

        BossSDKManager.getInstance().initWdk(context);
        BossSDKManager.getInstance().initOmgId();
        SDKInitializer.initialize(getContext());
        BuglyManager.getInstance().init(context);
        CrashHandler.getInstance().install(context);
        startIMService();
        CityManager.getInstance().init(context);
        // Live-module setup runs on a TaskExecutor pool thread, so initSdks returns without
        // waiting for it.
        TaskRunner.runInPool(new Runnable() {
            @Override
            public void run() {
                LiveManager.getInstance().init();
            }
        });
    }

    private void startIMService() {
        // Any exception from startService is printed and swallowed, so the rest of initSdks
        // continues.
        try {
            Intent intent = new Intent(context, IMService.class);
            context.startService(intent);
            IMLog.debug("IMService start");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void stopIMService(){
        context.stopService(new Intent(context, IMService.class));
        IMLog.debug("IMService close");
    }


    /**
     * Runs the task later on the Handler's thread, not on the caller's thread.
     */
    public void post(Runnable runnable){
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable,long delayMillis){
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Writes a status code into NetStatusReceiver.netStatus, sets
     * ExternalStorageReceiver.isMounted, then registers both receivers on the stored context so
     * later broadcasts keep the flags current.
     */
    private void registerNetworkReceivers() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // 网络状态：2 移动网络，1 WiFi，0 无网络
        if (activeNetInfo == null) {
            if (mobNetInfo != null && (mobNetInfo.isConnected() || mobNetInfo.isConnectedOrConnecting())) {
                NetStatusReceiver.netStatus = 2;
            } else {
                if (wifiNetInfo != null && (wifiNetInfo.isConnected() || wifiNetInfo.isConnectedOrConnecting())) {
                    NetStatusReceiver.netStatus = 1;
                } else {
                    NetStatusReceiver.netStatus = 0;
                }
            }
        } else {
            // With an active network, any connected network that is not mobile counts as WiFi:
            // active connected and mobile down gives 1; mobile connected gives 2.
            if (!activeNetInfo.isConnected() && !activeNetInfo.isConnectedOrConnecting()) {
                NetStatusReceiver.netStatus = 0;
            } else {
                if (mobNetInfo != null && (mobNetInfo.isConnected() || mobNetInfo.isConnectedOrConnecting())) {
                    NetStatusReceiver.netStatus = 2;
                } else {
                    NetStatusReceiver.netStatus = 1;
                }
            }
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ExternalStorageReceiver.isMounted = true;
        } else {
            ExternalStorageReceiver.isMounted = false;
        }


        //网络变化
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        NetStatusReceiver receiver = NetStatusReceiver.getInstance();
        context.registerReceiver(receiver, filter);
        //外部存储器状态变化
        IntentFilter filter1 = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        // Media broadcasts carry a file URI, and a filter with actions but no data scheme would
        // not match them.
        filter1.addDataScheme("file");
        filter1.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter1.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter1.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        ExternalStorageReceiver externalStorageReceiver = new ExternalStorageReceiver();
        context.registerReceiver(externalStorageReceiver, filter1);

    }


    public int getActiveCount() {
        return activeCount;
    }

    public void incrementActiveCount() {
        activeCount++;
    }

    /**
     * Has no lower bound; it stays in step only while every start is paired with a stop.
     */
    public void decrementActiveCount() {
        activeCount--;
    }
}
