/*
 * Drives the panorama view end to end through a StreetViewRig, which hosts the view, runs frames
 * on a GL10 that draws nothing, and records observer events, scene changes and camera changes into
 * lists the tests read. Each test gets a new rig in setUp and closes it in tearDown, so no server,
 * view or cache folder carries over between tests. The tests follow one pattern: act through the
 * facade or by touch, clear what they will wait on, then render until a condition holds or the
 * time limit fails the test.
 */
package com.tencent.tencentmap.streetviewsdk;

import static com.tencent.tencentmap.streetviewsdk.StreetViewRig.HEIGHT;
import static com.tencent.tencentmap.streetviewsdk.StreetViewRig.WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.tencentmap.streetviewsdk.main.FootholdMgr;
import com.tencent.tencentmap.streetviewsdk.main.StreetGallery;
import com.tencent.tencentmap.streetviewsdk.map.poi.data.StreetViewPoi;
import com.tencent.tencentmap.streetviewsdk.map.poi.search.StreetViewSearcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The street-view jobs, through the facade the app uses, against the stand-in server. */
// The SDK runs on its own, without the app's Application.
@RunWith(NewProcessRunner.class)
@Config(application = Application.class)
public class StreetViewJobsTest {
    /**
     * Rebuilt for every test.
     */
    private StreetViewRig rig;

    @Before
    public void setUp() throws Exception {
        // The constructor starts a StubServer, lays the view out in a plain activity and creates
        // its GL surface at 480 by 800.
        rig = new StreetViewRig();
    }

    @After
    public void tearDown() throws Exception {
        // Pauses and destroys the view, waits a second so loads still under way can store what
        // they get, then stops the server.
        rig.close();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void loadsPanoramaWithThumbnailTilesAndOverlays() throws Exception {
        // The folder is street/<svid> under the mounted external storage, where the thumbnail and
        // tiles of SV2 are cached.
        final File dir = StreetViewRig.cacheDir(StreetViewRig.SV2);
        rig.load(StreetViewRig.SV2);

        // The panorama change listener fills positions, so its first entry is the first scene
        // reported.
        assertEquals(StreetViewRig.SV2, rig.positions.get(0));
        assertTrue(rig.events.toString(), rig.events.contains("overlay"));
        // The entrance bubble of the sales office is built for this street, its title 10 sp.
        assertEquals(10 * rig.activity.getResources().getDisplayMetrics().scaledDensity,
                StreetViewRig.textView(rig.view, "售楼处").getTextSize(), 0.5f);
        // Thumbnail (sphere model) and the tiles in view are fetched and cached; tiles out of view are not.
        rig.renderUntil("tiles", 10000, new Callable<Boolean>() {
            public Boolean call() {
                // Only files named 1_0_... count as tiles, so the thumbnail file is not counted.
                return tileFiles(dir) > 0;
            }
        });
        // Let the tile request finish before counting.
        final long settled = System.currentTimeMillis() + 1500;
        // The condition watches only the wall clock, so frames keep running for about 1.5 s, well
        // inside the 5 s limit, while any request under way completes.
        rig.renderUntil("tiles settled", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > settled;
            }
        });
        byte[] thumb = Files.readAllBytes(new File(dir, "thumb_1.dat").toPath());
        // Stored as served: the PNG ends with its IEND chunk.
        assertEquals("IEND", new String(thumb, thumb.length - 8, 4, "US-ASCII"));
        // The files are counted only after settling, so a tile still in flight cannot land after
        // the check.
        assertTrue("tiles " + tileFiles(dir), tileFiles(dir) < 32);
    }

    /**
     * Returns 0 when the folder is missing, since File.list then gives null and the loop condition
     * ends the loop at once.
     */
    private static int tileFiles(File dir) {
        String[] names = dir.list();
        int count = 0;
        for (int i = 0; names != null && i < names.length; i++) {
            count += names[i].startsWith("1_0_") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void unknownSvidEndsInNetworkError() throws Exception {
        // Taken before the request so the elapsed time covers every retry.
        long start = System.currentTimeMillis();
        rig.panorama().setPosition("no-such-svid");
        // The 80 s limit leaves room beyond the 45 s the retries take.
        rig.renderUntil("network error", 80000, new Callable<Boolean>() {
            public Boolean call() {
                return rig.events.contains("netException");
            }
        });
        // A scene that fails must not also report loaded.
        assertFalse(rig.events.contains("loaded"));
        // Five retries, 10 s apart, come before it: each failure counts once.
        assertTrue(System.currentTimeMillis() - start >= 45000);
    }

    @Test
    public void dragAndDoubleTapTurnAndZoomTheCamera() throws Exception {
        rig.load(StreetViewRig.SV2);
        // Cleared after loading so the last entry comes from the drag, not from the load.
        rig.cameras.clear();

        rig.touch(MotionEvent.ACTION_DOWN, 300, 300);
        // Ten moves, from x 280 down to 100 in steps of 20, drag the finger 200 px to the left;
        // the rig puts 50 ms between events.
        for (int x = 280; x >= 100; x -= 20) {
            rig.touch(MotionEvent.ACTION_MOVE, x, 300);
        }
        rig.touch(MotionEvent.ACTION_UP, 100, 300);
        rig.idle();
        StreetViewPanoramaCamera turned = rig.cameras.get(rig.cameras.size() - 1);
        // The drag turns the bearing by more than 10 degrees and leaves zoom at 0.
        assertTrue("bearing " + turned.bearing, turned.bearing > 10);
        assertEquals(0f, turned.zoom, 0f);

        // Two taps at one point, 50 ms per event apart, make a double tap; zoom can take several
        // frames to reach 1, so the loop renders until it is at least 0.99.
        rig.tap(240, 300);
        rig.tap(240, 300);
        rig.renderUntil("zoom in", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return !rig.cameras.isEmpty() && rig.cameras.get(rig.cameras.size() - 1).zoom >= 0.99f;
            }
        });
    }

    @Test
    public void tappingTheArrowAheadWalksToTheNextScene() throws Exception {
        rig.load(StreetViewRig.SV2);
        // Bearing 90 faces the arrow. Events are cleared after the frame, so only the load that
        // the tap starts can add "loaded".
        rig.panorama().setPanoramaBearing(90);
        rig.render();
        rig.events.clear();

        // The arrow lies 5 to 6.4 ahead on the ground, its middle 5.68 ahead and 1.48 below the eye.
        rig.tap(WIDTH / 2f, StreetViewRig.rowOf(5.68f, 1.48f));
        // The tap row is 400 + focus × 1.48 / 5.68, about 400 + 0.26 × focus, where focus = 400 /
        // tan(fovy / 2) comes from the camera's own field of view.
        rig.awaitLoaded(StreetViewRig.SV3);
        assertEquals(StreetViewRig.SV3, rig.positions.get(rig.positions.size() - 1));
    }

    @Test
    public void entranceLeadsIndoorsAndGalleryExitReturns() throws Exception {
        rig.load(StreetViewRig.SV2);
        // Bearing 180 faces the entrance, and the same bearing must come back after the exit.
        rig.panorama().setPanoramaBearing(180);
        rig.render();
        rig.events.clear();

        // The entrance bubble stands on the horizon straight ahead, its bottom edge at mid height.
        rig.tap(WIDTH / 2f, HEIGHT / 2f - 5);
        rig.awaitLoaded(StreetViewRig.INDOOR1);
        // Looks only at the view's direct children and throws AssertionError if none of them is a
        // StreetGallery.
        final StreetGallery gallery = find(rig.view);
        // The exit item and the two scenes of the sales office, each scene with its photo.
        rig.renderUntil("gallery", 5000, new Callable<Boolean>() {
            public Boolean call() {
                // Child 0 of the gallery holds the items, and a scene item counts only once its
                // ImageView has a drawable.
                ViewGroup items = (ViewGroup) gallery.getChildAt(0);
                return gallery.isShown() && items.getChildCount() == 3
                        && photo(items.getChildAt(1)) != null && photo(items.getChildAt(2)) != null;
            }
        });

        // Cleared so that the "loaded" from the indoor scene cannot end the wait for SV2.
        rig.events.clear();
        ((ViewGroup) gallery.getChildAt(0)).getChildAt(0).performClick();
        rig.awaitLoaded(StreetViewRig.SV2);
        // The last camera change restores the bearing that was held when the entrance was tapped.
        assertEquals(180f, rig.cameras.get(rig.cameras.size() - 1).bearing, 0.01f);
    }

    private static Object photo(View item) {
        // An item's first child is its ImageView, so the result stays null until the photo is set.
        return ((ImageView) ((ViewGroup) item).getChildAt(0)).getDrawable();
    }

    private static StreetGallery find(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof StreetGallery) {
                return (StreetGallery) root.getChildAt(i);
            }
        }
        throw new AssertionError("no gallery");
    }

    @Test
    public void searchFindsTheNearestStreetScene() throws Exception {
        // Each callback is stored as {errorType, poi}, so the test can wait for the first one and
        // then read both values.
        final List<Object[]> results = new ArrayList<Object[]>();
        StreetViewSearcher.StreetViewSearchListener listener = new StreetViewSearcher.StreetViewSearchListener() {
            public void onStreetViewSearchResult(int errorType, StreetViewPoi poi) {
                results.add(new Object[] {errorType, poi});
            }
        };
        // 5 m south of the scene at 116.4898, 39.9219, nearer to it than to any other.
        StreetViewSearcher.getInstance().search(rig.activity, 116.48980, 39.92186, 50, listener);
        rig.renderUntil("search", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        // errorType 0 comes with the poi of SV3.
        assertEquals(0, results.get(0)[0]);
        StreetViewPoi poi = (StreetViewPoi) results.get(0)[1];
        assertEquals(StreetViewRig.SV3, poi.svid);
        assertEquals("朝阳路", poi.name);
        // 39.9219 in millionths of a degree, within 10.
        assertEquals(39921900, poi.svPoint.getLatitudeE6(), 10);

        results.clear();
        StreetViewSearcher.getInstance().search(rig.activity, 116.5, 39.95, 50, listener);
        rig.renderUntil("search", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        // The second point, more than 3 km from the first scene, gets errorType 3.
        assertEquals(3, results.get(0)[0]);
    }
}
