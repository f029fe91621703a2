// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi): keeps the application context
// that the map classes use to load resources.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    /** The context given to initialize, or null before it was called. */
    public static Context getContext() {
        return context;
    }
}
