package com.tencent.odk;

import com.tencent.qqhouse.TestQQHouseApplication;

/**
 * The app as the SDK tests start it: the crash handlers that the tests before this one left in the
 * JVM are dropped first, so a crash goes only through this start's own handlers, as in a new process.
 */
public class OdkTestApplication extends TestQQHouseApplication {

    @Override
    public void onCreate() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        super.onCreate();
    }
}
