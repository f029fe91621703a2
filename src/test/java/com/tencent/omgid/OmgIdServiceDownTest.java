/*
 * Starts the app with nothing listening at the server address, checks that the failed omg id fetch
 * is stored as a boss_omgid_error event and that the id stays empty, then starts a server and
 * waits for that event at the collector with an error code of at least 800.
 */
package com.tencent.omgid;

import static com.tencent.odk.SdkTestSupport.await;
import static com.tencent.odk.SdkTestSupport.awaitCollected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.tencent.odk.OdkTestApplication;
import com.tencent.odk.SdkTestSupport;
import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.managers.BossSDKManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Properties;

import stubserver.StubServer;

/**
 * The app starts while the OMG id service cannot be reached: the failure becomes a
 * boss_omgid_error event, stored until the collector can be reached.
 */
@RunWith(NewProcessRunner.class)
@Config(application = OdkTestApplication.class)
public class OmgIdServiceDownTest {

    private static StubServer server;

    @BeforeClass
    public static void pointAtAStoppedServer() throws Exception {
        // Starting and at once stopping the server leaves the app's server root pointing at an
        // address where nothing answers, so the app's start meets an unreachable service.
        StubServer.start(0).stop();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(StubServer.ROOT_PROPERTY);
    }

    @Test
    public void failingServiceBecomesAnErrorEvent() throws Exception {
        // Status 1 counts unsent rows; the error events wait in the store, since the collector
        // cannot be reached either.
        await("the error events stored", () -> SdkTestSupport.storedEvents(1, "boss_omgid_error") > 0);
        assertEquals("", OMGIDSdk.getOmgId());

        server = StubServer.start(0);
        // A new event gives the SDK a send now that a server answers, which carries the stored
        // error event along with it.
        BossSDKManager.trackCustomEvent(RuntimeEnvironment.getApplication(), "job7_after_restart", new Properties());
        JsonObject kv = awaitCollected("ei", "boss_omgid_error").getAsJsonObject("kv");
        // The failure code reported in the event's kv map is 800 or above.
        assertTrue(kv.get("err_code").getAsInt() >= 800);
        SdkTestSupport.settle();
    }
}
