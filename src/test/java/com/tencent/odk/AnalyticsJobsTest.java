/*
 * Exercises the analytics pipeline end to end. Each test feeds events through BossSDKManager or
 * WDKService, then waits through SdkTestSupport for the matching JSON event to reach the
 * StubServer, and asserts on its fields. Each awaited event is matched by a field name and a
 * value, such as ei with the event id. One server is shared by the whole class: it starts before
 * the first test and stops after the last. SdkTestSupport.settle runs after each test.
 */
package com.tencent.odk;

import static com.tencent.odk.SdkTestSupport.APP_KEY;
import static com.tencent.odk.SdkTestSupport.await;
import static com.tencent.odk.SdkTestSupport.awaitCollected;
import static com.tencent.odk.SdkTestSupport.collected;
import static com.tencent.odk.SdkTestSupport.storedEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.omg.WDK.WDKAppMonitorStat;
import com.tencent.omg.WDK.WDKService;
import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Properties;

import stubserver.StubServer;

/**
 * The analytics jobs, through BossSDKManager (the app's door) and WDKService, against the
 * stand-in collector.
 */
@RunWith(NewProcessRunner.class)
@Config(application = OdkTestApplication.class)
public class AnalyticsJobsTest {

    private static StubServer server;
    private Application app;

    public static class ListActivity extends Activity {
    }

    public static class DetailActivity extends Activity {
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so StubServer.ROOT_PROPERTY does not outlive the stopped server.
        System.clearProperty(StubServer.ROOT_PROPERTY);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.settle();
    }

    @Test
    public void setupAtStartReachesEveryEvent() throws Exception {
        // SYSTEM properties are enough, because only the app key and channel stamped on the event
        // are checked.
        BossSDKManager.trackCustomEvent(app, "job1_setup", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.SYSTEM));

        JsonObject event = awaitCollected("ei", "job1_setup");
        assertEquals(APP_KEY, event.get("ky").getAsString());
        assertEquals(DeviceInfoUtils.getChannel(), event.get("ch").getAsString());
    }

    @Test
    public void customEventIsStoredSentAndDeleted() throws Exception {
        BossSDKManager.trackCustomEvent(app, "newhouse_option_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));

        JsonObject kv = awaitCollected("ei", "newhouse_option_clicknum").getAsJsonObject("kv");
        // Properties built with USER must carry is_auto "1", along with the OS name and channel.
        assertEquals("1", kv.get("is_auto").getAsString());
        assertEquals("Android", kv.get("os_name").getAsString());
        assertEquals(DeviceInfoUtils.getChannel(), kv.get("channel_id").getAsString());
        assertTrue(kv.has("omgid") && kv.has("cityid") && kv.has("page_id"));
        // the guid stays dormant: nothing called WDKConfig.setGuidDomain
        assertFalse(kv.has("omaid"));
        // Once the event has arrived, its stored copy must also disappear; the wait fails if the
        // count never reaches 0.
        await("the sent event deleted", () -> storedEvents(0, "newhouse_option_clicknum") == 0);
    }

    @Test
    public void pageViewsCarryDurationAndReferrer() throws Exception {
        // The activities are only built, not driven through their lifecycle, so the explicit
        // onResume and onPause calls alone produce the page views.
        Activity list = Robolectric.buildActivity(ListActivity.class).get();
        Activity detail = Robolectric.buildActivity(DetailActivity.class).get();

        BossSDKManager.onResume(list);
        BossSDKManager.onPause(list);
        BossSDKManager.onResume(detail);
        BossSDKManager.onPause(detail);

        awaitCollected("pi", ListActivity.class.getName());
        JsonObject second = awaitCollected("pi", DetailActivity.class.getName());
        // The second page's referrer is the class name of the page paused just before it.
        assertEquals(ListActivity.class.getName(), second.get("rf").getAsString());
        assertTrue(second.get("du").getAsLong() >= 0);
    }

    @Test
    public void qqNumberIsAttachedAfterSignIn() throws Exception {
        BossSDKManager.reportQQ(app, "10001");
        // The error is reported after reportQQ, so its errkv device data, a JSON string parsed
        // below, must already carry the number.
        WDKService.reportError(app, "after sign in");

        awaitCollected("qq", "10001");
        JsonObject error = awaitCollected("er", "after sign in");
        JsonObject device = JsonParser.parseString(error.get("errkv").getAsString()).getAsJsonObject();
        assertEquals("10001", device.get("qq").getAsString());
    }

    @Test
    public void errorsAndCrashesBecomeErrorEvents() throws Exception {
        WDKService.reportError(app, "plain error");
        WDKService.reportException(app, new IllegalStateException("reported"));
        // The crash goes straight to the default uncaught handler instead of being thrown, so the
        // test thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new RuntimeException("crashed"));

        assertEquals(2, awaitCollected("er", "plain error").get("ea").getAsInt());
        // The two exceptions are accepted under ea values 1 and 0 in any split, but the crash must
        // be among the events with 0.
        await("both exceptions at the collector", () -> collected("ea", "1").size() + collected("ea", "0").size() >= 2);
        boolean crash = false;
        for (JsonObject event : collected("ea", "0")) {
            crash |= event.get("er").getAsString().contains("RuntimeException: crashed");
        }
        assertTrue(crash);
    }

    @Test
    public void monitorStatsTimedEventsAndNewSession() throws Exception {
        WDKService.reportAppMonitorStat(app, new WDKAppMonitorStat("house_list", 0, 200, 120, 4096, 35, 1));
        Properties key = new Properties();
        key.setProperty("step", "upload");
        WDKService.trackCustomBeginKVEvent(app, "timed_job", key);
        // Two seconds pass between begin and end, so the duration field must be at least 1.
        Thread.sleep(2000);
        WDKService.trackCustomEndKVEvent(app, "timed_job", key);

        JsonObject monitor = awaitCollected("na", "house_list");
        assertEquals(4096, monitor.get("rp").getAsInt());
        assertEquals(35, monitor.get("tm").getAsInt());
        assertTrue(awaitCollected("ei", "timed_job").get("du").getAsLong() >= 1);

        // The session id of the first stat must differ from that of a stat sent after
        // startNewSession.
        String before = monitor.get("si").getAsString();
        WDKService.startNewSession(app);
        WDKService.reportAppMonitorStat(app, new WDKAppMonitorStat("after_session"));
        assertNotEquals(before, awaitCollected("na", "after_session").get("si").getAsString());
    }
}
