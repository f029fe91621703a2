/*
 * Checks the event store and uploader through WDKService. Events are tracked while the shadow
 * ConnectivityManager reports no network, or while the server is stopped, so they stay in the
 * SDK's events database. The network is then brought back, and the test follows each event by
 * polling its row count per status in that database and the JSON objects the collector received.
 * The network info saved in setUp is the only way to turn the network back on. Each test ends by
 * waiting for in-flight uploads.
 */
package com.tencent.odk;

import static com.tencent.odk.SdkTestSupport.await;
import static com.tencent.odk.SdkTestSupport.awaitCollected;
import static com.tencent.odk.SdkTestSupport.collected;
import static com.tencent.odk.SdkTestSupport.storedEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.tencent.omg.WDK.WDKConfig;
import com.tencent.omg.WDK.WDKService;
import com.tencent.qqhouse.NewProcessRunner;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Properties;

import stubserver.KvCollectHandler;
import stubserver.StubServer;

/**
 * The rules the upload engine rests on: batches, the store limit, recovery after a failed upload,
 * and the size limit of error events.
 */
@RunWith(NewProcessRunner.class)
@Config(application = OdkTestApplication.class)
public class EventUploadRulesTest {

    private static StubServer server;
    /**
     * Captured before any test turns the network off, because setNetwork(true) reinstalls exactly
     * this object.
     */
    private Application app;
    private NetworkInfo network;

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
        network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.settle();
    }

    /**
     * Swaps the active network between the one captured at setUp and null; null makes the SDK see
     * no connection, so tracked events stay stored.
     */
    private void setNetwork(boolean on) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(on ? network : null);
    }

    /**
     * Each event carries its index as property n, so tests can tell individual events apart at the
     * collector.
     */
    private void track(String id, int n) {
        Properties properties = new Properties();
        properties.setProperty("n", String.valueOf(n));
        WDKService.trackCustomEvent(app, id, properties);
    }

    @Test
    public void storedEventsGoOutOnceInBatchesOfTheBatchSize() throws Exception {
        setNetwork(false);
        for (int i = 0; i < 20; i++) {
            track("batched", i);
        }
        // Status 1 counts rows still waiting to be sent; all 20 must be stored before the network
        // returns, or some could go out early.
        await("20 stored events", () -> storedEvents(1, "batched") == 20);
        // Batches the collector recorded before this point are left out of the size check below.
        int batchesBefore = KvCollectHandler.batchSizes().size();

        setNetwork(true);
        // One more event with the network back gives the uploader a send; the 20 stored events are
        // expected to go out with it, 21 in all.
        track("batched", 20);

        await("21 events at the collector", () -> collected("ei", "batched").size() >= 21);
        await("the batched events deleted", () -> storedEvents(0, "batched") == 0);
        // The earlier wait accepted 21 or more; requiring exactly 21 after the rows are deleted
        // proves that no event was sent twice.
        assertEquals(21, collected("ei", "batched").size());
        List<Integer> sizes = KvCollectHandler.batchSizes();
        // Every batch after the network returned must fit the configured batch size; for example,
        // with a batch size of 10, the 21 events need at least three batches.
        for (int size : sizes.subList(batchesBefore, sizes.size())) {
            assertTrue("batch of " + size, size <= OdkConfig.getBatchSize());
        }
    }

    @Test
    public void storeKeepsNoMoreThanItsLimit() throws Exception {
        // With a limit of 3 and 5 events tracked offline, 2 must not stay in the store.
        WDKConfig.setMaxStoreEventCount(3);
        setNetwork(false);
        for (int i = 0; i < 5; i++) {
            track("limited", i);
        }
        // Lets all five inserts land first; otherwise the count could pass through 3 on its way to
        // 5 and satisfy the wait too early.
        Thread.sleep(500);
        await("3 stored events", () -> storedEvents(0, "limited") == 3);
    }

    @Test
    public void failedUploadIsRecoveredAndResentWithItsSendCount() throws Exception {
        // failed sends follow each other at once while the server is down: enough of them that
        // the event is not dropped before it is seen back
        WDKConfig.setMaxSendRetryCount(1000);
        // With the server down, every send of the event fails.
        server.stop();
        track("resent", 0);
        // Status -1 in storedEvents means back to unsent with a send count above zero: the row was
        // tried, failed and recovered.
        await("the event back to unsent after the failure", () -> storedEvents(-1, "resent") == 1);

        // A new server is started, and the second event's send also carries the recovered one.
        server = StubServer.start(0);
        track("resent", 1);

        await("both events at the collector", () -> collected("ei", "resent").size() == 2);
        for (JsonObject event : collected("ei", "resent")) {
            // the send count goes out with each event: the failed one was tried before
            boolean retried = event.getAsJsonObject("kv").get("n").getAsInt() == 0;
            // Event n=0 was tried while the server was down, so only its sc must be above zero;
            // event n=1 went out on its first try.
            assertEquals(retried, event.get("sc").getAsInt() > 0);
        }
    }

    @Test
    public void errorTextIsCutAndTooLargeEventsAreDropped() throws Exception {
        // Both texts are 12000 characters past their prefix: one of single-byte ASCII, the other
        // of one multi-byte character, so in bytes the wide one is several times larger.
        StringBuilder ascii = new StringBuilder("long-ascii-");
        StringBuilder wide = new StringBuilder("long-wide-");
        for (int i = 0; i < 12000; i++) {
            ascii.append('a');
            wide.append('\u6c49');
        }
        WDKService.reportError(app, wide.toString());
        WDKService.reportError(app, ascii.toString());
        // A short error sent last serves as the marker: the test waits for it, then inspects
        // everything the collector holds.
        WDKService.reportError(app, "after-the-long-ones");

        awaitCollected("er", "after-the-long-ones");
        boolean cutAscii = false;
        for (JsonObject event : KvCollectHandler.events()) {
            // Events without an er field count as an empty text, which matches neither prefix.
            String er = event.has("er") ? event.get("er").getAsString() : "";
            // The wide error must never be collected in any form, not even cut.
            assertTrue("the multi-byte error was sent", !er.startsWith("long-wide-"));
            // Accumulates across all events: the ASCII error must show up at least once, cut to
            // exactly the configured maximum length.
            cutAscii |= er.startsWith("long-ascii-") && er.length() == OdkConfig.getMaxErrorLength();
        }
        assertTrue(cutAscii);
    }
}
