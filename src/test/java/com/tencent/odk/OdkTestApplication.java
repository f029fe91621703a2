package com.tencent.odk;

import com.tencent.odk.client.cache.EventStore;
import com.tencent.odk.client.service.dispatch.EventDispatcher;
import com.tencent.qqhouse.TestQQHouseApplication;

/**
 * The app as the SDK tests start it: the SDK singletons of the last test's Application are made
 * again on this one first, so this start sets the analytics and the OMG id up as a new process would.
 */
public class OdkTestApplication extends TestQQHouseApplication {

    @Override
    public void onCreate() {
        try {
            SdkTestSupport.resetSdk();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // made at once on this Application, so no late task of the last test makes them on its own
        EventDispatcher.getInstance(this);
        EventStore.getInstance(this);
        super.onCreate();
    }
}
