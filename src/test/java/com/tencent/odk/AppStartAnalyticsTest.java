/*
 * Boots the app against a local StubServer, waits for the omg id that the app's start fetches,
 * then opens and pauses SplashActivity and MainActivity. The test passes only when a page view for
 * each screen reaches the collector carrying that same id. The server is started once for the
 * class, before the app starts, and its root property is cleared after, so a later class points at
 * its own server.
 */
package com.tencent.odk;

import static com.tencent.odk.SdkTestSupport.await;
import static com.tencent.odk.SdkTestSupport.collected;

import com.google.gson.JsonObject;
import com.tencent.omgid.OMGIDSdk;
import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.ui.MainActivity;
import com.tencent.qqhouse.ui.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The app starts against the stand-in server and two screens are opened and left: their page
 * views reach the collector with the omg id fetched at start.
 */
@RunWith(NewProcessRunner.class)
@Config(application = OdkTestApplication.class)
public class AppStartAnalyticsTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(StubServer.ROOT_PROPERTY);
    }

    /**
     * True once any collected page view whose pi field is the screen's class name carries exactly
     * this omg id; page views without an omgid field, or with an older one, are skipped rather
     * than failing the check.
     */
    private static boolean pageViewWith(Class<?> screen, String omgId) {
        for (JsonObject event : collected("pi", screen.getName())) {
            if (event.has("omgid") && event.get("omgid").getAsString().equals(omgId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void twoScreensReachTheCollectorWithTheFetchedOmgId() throws Exception {
        // The id is read only after it stops being empty, so the value compared against the page
        // views is the fetched one and not the empty value seen before the fetch ends.
        await("the omg id fetched at start", () -> !OMGIDSdk.getOmgId().isEmpty());
        String omgId = OMGIDSdk.getOmgId();

        // The screens are paused right after setup because leaving a screen is what produces its
        // page view.
        Robolectric.buildActivity(SplashActivity.class).setup().pause();
        Robolectric.buildActivity(MainActivity.class).setup().pause();

        await("the splash page view", () -> pageViewWith(SplashActivity.class, omgId));
        await("the main page view", () -> pageViewWith(MainActivity.class, omgId));
        // Waits for in-flight uploads to end, so that no send outlives this test's sandbox.
        SdkTestSupport.settle();
    }
}
