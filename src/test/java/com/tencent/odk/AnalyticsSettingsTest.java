/*
 * Checks two WDKConfig settings end to end against a StubServer that StubServerRule creates for
 * each test. One test covers a send retry limit after which an unsent event is dropped. The other
 * covers switching the stat service off so nothing is collected. tearDown points the root property
 * back at the rule's server, since a test may redirect it, and only then runs settle.
 */
package com.tencent.odk;

import static com.tencent.odk.SdkTestSupport.await;
import static com.tencent.odk.SdkTestSupport.awaitCollected;
import static com.tencent.odk.SdkTestSupport.collected;
import static com.tencent.odk.SdkTestSupport.storedEvents;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonObject;
import com.tencent.omg.WDK.WDKConfig;
import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.managers.BossSDKManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.KvCollectHandler;
import stubserver.StubServer;
import stubserver.StubServerRule;

/**
 * The analytics settings that WDKConfig hands to odk take effect: the send retry count and the
 * stat service switch.
 */
@RunWith(NewProcessRunner.class)
@Config(application = OdkTestApplication.class)
public class AnalyticsSettingsTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    public static class OffScreen extends Activity {
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty(StubServer.ROOT_PROPERTY, server.root());
        SdkTestSupport.settle();
    }

    private void track(String eventId) {
        BossSDKManager.trackCustomEvent(app, eventId, BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
    }

    @Test
    public void eventIsDroppedAfterTheSetNumberOfFailedSends() throws Exception {
        // With a limit of 2, an event that fails two sends is dropped, while one that has failed
        // only once is kept.
        WDKConfig.setMaxSendRetryCount(2);
        // the store's own first send, 3 s after it opens, is past: every send below is one of ours
        Thread.sleep(3500);
        // the collector is not where the uploads go
        System.setProperty(StubServer.ROOT_PROPERTY, server.root() + "/down");

        // Trace: the first send of failed_twice fails and the event stays stored. Tracking
        // failed_once starts a second send that fails for both. failed_twice reaches 2 failures
        // and is dropped, while failed_once, at 1, stays.
        track("failed_twice");
        await("one failed send, the event kept", () -> storedEvents(-1, "failed_twice") == 1);
        track("failed_once");
        await("the second failed send, the event dropped", () -> storedEvents(0, "failed_twice") == 0);
        await("the other event kept after its first", () -> storedEvents(-1, "failed_once") == 1);

        // With the root restored, the next send succeeds and carries collector_back and the kept
        // failed_once, but never failed_twice.
        System.setProperty(StubServer.ROOT_PROPERTY, server.root());
        track("collector_back");
        awaitCollected("ei", "collector_back");
        awaitCollected("ei", "failed_once");
        assertTrue(collected("ei", "failed_twice").isEmpty());
    }

    @Test
    public void nothingIsCollectedWithTheStatServiceOff() throws Exception {
        WDKConfig.setEnableStatService(false);
        track("while_off");
        Activity screen = Robolectric.buildActivity(OffScreen.class).get();
        BossSDKManager.onResume(screen);
        BossSDKManager.onPause(screen);
        // A custom event, a page view and a crash are all attempted while the service is off. The
        // crash is handed to the default handler directly, so the test thread survives.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new RuntimeException("crashed while off"));
        // Half a second gives any send from the off period a chance to happen before the checks.
        Thread.sleep(500);

        WDKConfig.setEnableStatService(true);
        track("back_on");
        // Waiting for back_on shows that collection works again, so the absences checked below
        // come from the switch, not from a stalled upload.
        awaitCollected("ei", "back_on");
        assertTrue(collected("ei", "while_off").isEmpty());
        assertTrue(collected("pi", OffScreen.class.getName()).isEmpty());
        // Crashes are searched for across every collected event by matching the message inside er.
        for (JsonObject event : KvCollectHandler.events()) {
            assertFalse("the crash while off was collected",
                    event.has("er") && event.get("er").getAsString().contains("crashed while off"));
        }
    }
}
