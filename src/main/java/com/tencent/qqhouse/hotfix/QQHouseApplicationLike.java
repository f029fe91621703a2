/*
 * Holds the application logic behind Tinker's hot-fix application wrapper, which forwards its
 * constructor arguments and lifecycle calls here. On base-context attach it installs MultiDex in
 * the main process, then Tinker through Bugly's Beta. On create it gives AppManager the
 * Application in every process but runs SDK startup and activity tracking only in the main
 * process.
 */
package com.tencent.qqhouse.hotfix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.tinker.TinkerApplicationLike;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;

public class QQHouseApplicationLike extends TinkerApplicationLike {

    private static final String TAG = "QQHouseApplicationLike";

    public QQHouseApplicationLike(Application application, int tinkerFlags,
                                  boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                                  long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillisTime,
                tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex must be installed at attach time, before classes from secondary dex files are
        // loaded.
        if (DeviceInfoUtils.isMainProcess(getApplication())) {
            MultiDex.install(base);
        }
        Beta.installTinker(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initSdks, which reads this context, and in every process so any process can
        // use AppManager.getContext.
        AppManager.getInstance().setContext(getApplication());
        if(DeviceInfoUtils.isMainProcess(getApplication())){
            AppManager.getInstance().initSdks();
            registerActivityLifecycleCallback(new Application.ActivityLifecycleCallbacks() {

                // Each stop undoes one start: A started (1), B started (2), A stopped (1), B
                // stopped (0) logs the background message once.
                public void onActivityStopped(Activity activity) {
                    AppManager.getInstance().decrementActiveCount();
                    if (AppManager.getInstance().getActiveCount() == 0) {
                        LogUtils.logDebug((String.format("===== %1$s =====", getApplication().getString(R.string.log_info_app_background))));
                    }
                }

                public void onActivityStarted(Activity activity) {
                    AppManager.getInstance().incrementActiveCount();
                }

                // Not used.
                public void onActivityResumed(Activity activity) {
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivityCreated(Activity activity,
                                              Bundle savedInstanceState) {
                }

                public void onActivitySaveInstanceState(Activity activity,
                                                        Bundle savedInstanceState) {
                }

                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    /**
     * Application.registerActivityLifecycleCallbacks exists only from API level 14.
     */
    @TargetApi(14)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callback){
        getApplication().registerActivityLifecycleCallbacks(callback);
    }


}
