/*
 * Drives the OMG id job through OMGIDSdk, as BossSDKManager.initOmgId does, against a local
 * StubServer. start() initialises the SDK and requests ids, and the callback stores the omg id and
 * biz id in an AtomicReference that the test thread polls. Each test checks one of three things:
 * the fetched ids and their storage, the id attached to events and page views, or the once-a-day
 * recheck. resetOmgId drops the SDK's singletons between starts, and the stored ids and last-check
 * time survive in OmgIdStorage.
 */
package com.tencent.omgid;

import static com.tencent.odk.SdkTestSupport.await;
import static com.tencent.odk.SdkTestSupport.awaitCollected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.tencent.odk.OdkTestApplication;
import com.tencent.odk.SdkTestSupport;
import com.tencent.omg.WDK.WDKService;
import com.tencent.omgid.env.LocalOmgIds;
import com.tencent.omgid.storage.OmgIdStorage;
import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.managers.BossSDKManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.OmgIdHandler;
import stubserver.StubServer;

/**
 * The OMG id job, through OMGIDSdk as BossSDKManager.initOmgId calls it, against the stand-in service.
 */
@RunWith(NewProcessRunner.class)
@Config(application = OdkTestApplication.class)
public class OmgIdJobTest {

    private static StubServer server;
    private Application app;
    /**
     * Written by the SDK's callback off the test thread and polled by await; null means no answer
     * yet, and the tests reset it to null before each new start.
     */
    private final AtomicReference<String[]> ids = new AtomicReference<>();

    /**
     * A bare activity, so any page view with its class name comes from the SDK's onResume and
     * onPause hooks alone.
     */
    public static class ScreenActivity extends Activity {
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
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

    private OMGIDSdk start() {
        OMGIDSdk.setLogEnabled(false);
        OMGIDSdk sdk = OMGIDSdk.init(app, "YOUR_OMGID_APP_ID", "mid", "", "10001", "");
        // The callback keeps the omg id first and the biz id second; the callback's status is not
        // kept.
        sdk.requestOmgId((status, omgId, bizId) -> ids.set(new String[]{omgId, bizId}));
        return sdk;
    }

    @Test
    public void idsAreFetchedStoredAndAttachedToPageViews() throws Exception {
        start();
        await("the ids", () -> ids.get() != null);

        String omgId = ids.get()[0];
        // The fetched omg id is 32 characters long and the biz id 16; the same omg id must be both
        // the SDK's current value and stored entry 0.
        assertEquals(32, omgId.length());
        assertEquals(16, ids.get()[1].length());
        assertEquals(omgId, OMGIDSdk.getOmgId());
        assertEquals(omgId, OmgIdStorage.getInstance(app).getEntry(0).getId());

        // the app's first event at start, then a screen opened and left twice
        WDKService.trackCustomEvent(app, "job7_before_screens", new java.util.Properties());
        // get() without setup: the screen's lifecycle is driven only by the WDKService calls
        // below, twice through resume and pause.
        Activity screen = Robolectric.buildActivity(ScreenActivity.class).get();
        WDKService.onResume(screen);
        WDKService.onPause(screen);
        WDKService.onResume(screen);
        WDKService.onPause(screen);
        await("a page view with the omg id", () -> {
            for (com.google.gson.JsonObject event : SdkTestSupport.collected("pi", ScreenActivity.class.getName())) {
                if (event.has("omgid") && event.get("omgid").getAsString().equals(omgId)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void appStartFetchesTheIdForItsEvents() throws Exception {
        // No start() here: the id comes from the application's own start.
        await("the omg id", () -> !OMGIDSdk.getOmgId().isEmpty());

        // The event is built with the app's own report properties; its kv map must carry the id
        // that the start fetched.
        BossSDKManager.trackCustomEvent(app, "job7_first_event", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.SYSTEM));
        com.google.gson.JsonObject kv = awaitCollected("ei", "job7_first_event").getAsJsonObject("kv");
        assertEquals(OMGIDSdk.getOmgId(), kv.get("omgid").getAsString());
    }

    @Test
    public void storedIdsAreRecheckedOncePerDay() throws Exception {
        OmgIdStorage storage = OmgIdStorage.getInstance(app);
        start();
        await("the ids", () -> ids.get() != null);
        String omgId = ids.get()[0];
        // Request count baseline; later checks compare against it.
        int requests = OmgIdHandler.idRequests();

        // checked today: the next start answers from the store and asks nothing
        SdkTestSupport.resetOmgId();
        ids.set(null);
        start();
        await("the stored ids", () -> ids.get() != null);
        assertEquals(omgId, ids.get()[0]);
        // Gives a needless request time to reach the server before asserting that none was made.
        Thread.sleep(300);
        assertEquals(requests, OmgIdHandler.idRequests());

        // last checked yesterday: the stored ids answer at once and the service is asked again
        storage.saveLastCheckTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        SdkTestSupport.resetOmgId();
        ids.set(null);
        start();
        // Exactly one more request; the callback must still answer the stored id and the stored
        // entry must be unchanged.
        await("the service asked again", () -> OmgIdHandler.idRequests() == requests + 1);
        assertEquals(omgId, ids.get()[0]);
        LocalOmgIds.OmgIdEntry stored = storage.getEntry(0);
        assertEquals(omgId, stored.getId());
    }
}
