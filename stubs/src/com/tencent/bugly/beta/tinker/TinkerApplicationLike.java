// Stand-in for the Tinker ApplicationLike base class under the package the app imports
// (com.tencent.bugly.beta.tinker.TinkerApplicationLike): the real Application (see
// TinkerApplication) hands its life cycle on to this object.
package com.tencent.bugly.beta.tinker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public abstract class TinkerApplicationLike {

    private final Application application;
    private final int tinkerFlags;
    private final boolean tinkerLoadVerifyFlag;
    private final long applicationStartElapsedTime;
    private final long applicationStartMillisTime;
    private final Intent tinkerResultIntent;

    public TinkerApplicationLike(Application application, int tinkerFlags,
                                 boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                                 long applicationStartMillisTime, Intent tinkerResultIntent) {
        this.application = application;
        this.tinkerFlags = tinkerFlags;
        this.tinkerLoadVerifyFlag = tinkerLoadVerifyFlag;
        this.applicationStartElapsedTime = applicationStartElapsedTime;
        this.applicationStartMillisTime = applicationStartMillisTime;
        this.tinkerResultIntent = tinkerResultIntent;
    }

    public Application getApplication() {
        return application;
    }

    /** Called from the Application's attachBaseContext. */
    public void onBaseContextAttached(Context base) {
    }

    /** Called from the Application's onCreate. */
    public void onCreate() {
    }

    public void onTerminate() {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
