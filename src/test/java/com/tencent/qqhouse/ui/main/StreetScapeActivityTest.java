/*
 * Opens the street view screen with the extras its callers pass, then checks the camera angles and
 * the cached street data. Each open builds the activity, wraps its panorama view in a
 * StreetViewRig and blocks until the requested panorama has loaded. Controllers and rigs are
 * collected so tearDown can close and destroy all of them, since the camera and foothold manager
 * are singletons whose state would otherwise reach the next test. setUp mounts the cache before
 * any screen opens.
 */
package com.tencent.qqhouse.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanoramaView;
import com.tencent.tencentmap.streetviewsdk.StreetViewRig;
import com.tencent.tencentmap.streetviewsdk.core.engine.Camera;
import com.tencent.tencentmap.streetviewsdk.main.FootholdMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.StubServerRule;

@RunWith(NewProcessRunner.class)
public class StreetScapeActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    /**
     * Holds every screen a test opened, so each one is destroyed afterwards even when an assertion
     * fails partway through.
     */
    private final List<ActivityController<StreetScapeActivity>> screens = new ArrayList<ActivityController<StreetScapeActivity>>();
    private final List<StreetViewRig> rigs = new ArrayList<StreetViewRig>();

    @Before
    public void setUp() throws Exception {
        // Must run before any screen is built, so panorama data is written to and read from the
        // rig's cache directory.
        StreetViewRig.mountCache();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The street view's singletons outlive a screen that is not destroyed.
        for (StreetViewRig rig : rigs) {
            rig.close();
        }
        for (ActivityController<StreetScapeActivity> screen : screens) {
            screen.destroy();
        }
        // Clears the server root property so the next test does not inherit this test's address.
        System.clearProperty(StubServer.ROOT_PROPERTY);
    }

    /** Opens the screen with the extras the house detail and the map info window put, and waits for the panorama. */
    private ActivityController<StreetScapeActivity> open(String panoid, String yaw, String pitch) throws Exception {
        // Angles travel as strings; the cache test passes empty strings for both.
        Intent intent = new Intent().putExtra("panoid", panoid).putExtra("yawAngle", yaw).putExtra("pitchAngle", pitch);
        ActivityController<StreetScapeActivity> controller =
                Robolectric.buildActivity(StreetScapeActivity.class, intent).setup();
        screens.add(controller);
        StreetViewRig rig = new StreetViewRig((StreetViewPanoramaView) controller.get().findViewById(R.id.panorama_view));
        rigs.add(rig);
        // Blocks until this panorama id has loaded, so the checks that follow see the loaded
        // camera state.
        rig.awaitLoaded(panoid);
        return controller;
    }

    @Test
    public void opensTheHousePanoramaAtTheGivenAngles() throws Exception {
        ActivityController<StreetScapeActivity> controller = open(StreetViewRig.SV2, "90", "10");
        // A yaw extra of 90 gives a camera yaw of 90, but a pitch extra of 10 gives a camera pitch
        // of -10, so the pitch's sign is flipped on the way in.
        assertEquals(90f, Camera.getInstance().getYawAngle(), 0f);
        assertEquals(-10f, Camera.getInstance().getPitchAngle(), 0f);

        controller.get().findViewById(R.id.btn_back).performClick();
        assertTrue(controller.get().isFinishing());
        // Leaving through the back button resets the current street id to an empty string.
        assertEquals("", FootholdMgr.getInstance().getCurSvid());
    }

    @Test
    public void reopeningAHouseLoadsItsStreetFromTheCache() throws Exception {
        // The first visit is closed with back, which leaves street_info.dat in this id's cache
        // directory.
        open(StreetViewRig.SV2, "", "").get().onBackPressed();
        assertTrue(new File(StreetViewRig.cacheDir(StreetViewRig.SV2), "street_info.dat").isFile());
        // The cached street may be read before the screen's first layout.
        open(StreetViewRig.SV2, "", "");
        // The second visit must land on the same street id, now read from that cached file.
        assertEquals(StreetViewRig.SV2, FootholdMgr.getInstance().getCurSvid());
    }
}
