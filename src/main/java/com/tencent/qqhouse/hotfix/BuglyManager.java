/*
 * Starts Bugly through a shared singleton; init forwards the context and the fixed app ID to
 * Bugly.init, and AppManager.initSdks calls it during startup.
 */
package com.tencent.qqhouse.hotfix;

import android.content.Context;

import com.tencent.bugly.Bugly;

public class BuglyManager {

    private static class InstanceHolder {
        private static final BuglyManager INSTANCE = new BuglyManager();
    }

    public static BuglyManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context){
        initBugly(context);
    }

    private void initBugly(Context context){
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false);
    }
}
