// Stand-in for the Bugly crash-report SDK entry point (com.tencent.bugly.Bugly): it keeps the
// settings that init gives; no crash is collected or sent.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    private static Context applicationContext;
    private static String appId;
    private static boolean debug;

    public static synchronized void init(Context context, String appId, boolean isDebug) {
        Bugly.applicationContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        Bugly.appId = appId;
        Bugly.debug = isDebug;
    }
}
