/*
 * Checks the rules that the scene jobs rest on, one at a time: the Camera singleton's pitch and
 * zoom limits, what StreetInfoParser fills in or rejects, how StreetLoader files the tiles fetched
 * in one batch, and when FootholdMgr refuses a move. Camera, StreetLoader and FootholdMgr are
 * process-wide singletons, so the tests that use them clean up in a finally block, leaving a fresh
 * state for the next test.
 */
package com.tencent.tencentmap.streetviewsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.tencentmap.streetviewsdk.core.engine.Camera;
import com.tencent.tencentmap.streetviewsdk.core.model.ModelType;
import com.tencent.tencentmap.streetviewsdk.core.model.Tile;
import com.tencent.tencentmap.streetviewsdk.data.Link;
import com.tencent.tencentmap.streetviewsdk.data.Point;
import com.tencent.tencentmap.streetviewsdk.data.StreetInfo;
import com.tencent.tencentmap.streetviewsdk.loader.StreetLoader;
import com.tencent.tencentmap.streetviewsdk.loader.parser.StreetInfoParser;
import com.tencent.tencentmap.streetviewsdk.main.FootholdMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

import stubserver.StubServer;

/** The rules the street-view jobs rest on: camera limits, the street-info parser, tile order, the move rule. */
// The SDK runs on its own, without the app's Application.
@RunWith(NewProcessRunner.class)
@Config(application = Application.class)
public class StreetViewRulesTest {

    @Test
    public void cameraKeepsPitchWithinTheOrientationLimits() {
        // A GL10 that draws nothing lets setViewPort run without a real surface.
        GL10 gl = StreetViewRig.fakeGl();
        Camera camera = Camera.getInstance();
        try {
            // Portrait 480 by 800 comes first, and there an offset of 100 stops at 15 degrees.
            camera.setDensity(1f);
            camera.setViewPort(gl, 0, 0, 480, 800);
            camera.offsetPitchAngle(100);
            assertEquals(15f, camera.getPitchAngle(), 0f);
            // Turning to landscape lets the view tilt further down.
            camera.setViewPort(gl, 0, 0, 800, 480);
            // The same offset in landscape, 800 by 480, stops at 30.
            camera.offsetPitchAngle(100);
            assertEquals(30f, camera.getPitchAngle(), 0f);
            // setPitchAngle(120) reads back as -90, not as the 30 that the offset was held to.
            camera.setPitchAngle(120);
            assertEquals(-90f, camera.getPitchAngle(), 0f);
        } finally {
            // Destroyed so that later tests start with a fresh camera.
            camera.destroy();
        }
    }

    @Test
    public void pinchZoomStopsAtLevelTwoAndIsOffWhenDisabled() throws Exception {
        StreetViewRig rig = new StreetViewRig();
        try {
            rig.load(StreetViewRig.SV2);
            // Spreading the fingers from a gap of 100 px to 1000 px caps zoom at 2, and pinching
            // back lowers it.
            rig.pinch(100, 1000);
            rig.render();
            assertEquals(2f, Camera.getInstance().getZoomLevel(), 0f);
            rig.pinch(1000, 100);
            rig.render();
            assertTrue(Camera.getInstance().getZoomLevel() < 2f);

            float zoom = Camera.getInstance().getZoomLevel();
            // With zoom gestures off, the same spread leaves zoom exactly as it was.
            rig.panorama().setZoomGesturesEnabled(false);
            rig.pinch(100, 1000);
            rig.render();
            assertEquals(zoom, Camera.getInstance().getZoomLevel(), 0f);
        } finally {
            rig.close();
        }
    }

    private static StreetInfo parse(String json) throws Exception {
        // The JSON is fed to the parser as GBK bytes; a rejected document comes back as null.
        return (StreetInfo) new StreetInfoParser().parse(new ByteArrayInputStream(json.getBytes("GBK")));
    }

    @Test
    public void parserFillsStreetInfoFromGbkJson() throws Exception {
        // The "unknown" key is ignored. Keys that are absent keep their defaults: best_dir stays
        // -1 and mclevel0 stays null (the key given is mlevel0), and the model type comes out as
        // SPHERE.
        StreetInfo info = parse("{\"detail\":{\"basic\":{\"svid\":\"S1\",\"type\":\"street\",\"x\":100.5,\"y\":200,"
                + "\"orix\":100,\"oriy\":200,\"dir\":90.5,\"forward_step\":2,\"mlevel0\":\"4*8\",\"unknown\":1},"
                + "\"roads\":[{\"id\":\"R\",\"name\":\"建国路\",\"width\":20,\"points\":["
                + "{\"svid\":\"S0\",\"x\":90,\"y\":200,\"order\":0},{\"svid\":\"S1\",\"x\":100,\"y\":200,\"order\":1}]}],"
                + "\"vpoints\":[{\"svid\":\"S1\",\"x\":100,\"y\":200,\"link\":[{\"svid\":\"S9\",\"x\":100,\"y\":250,\"rdid\":\"R9\"}]}],"
                + "\"region\":{\"entrances\":[{\"reid\":\"I1\",\"name\":\"售楼处\",\"rex\":100,\"rey\":180}]}}}");

        assertEquals("S1", info.svid);
        assertEquals(100.5, info.x, 0);
        assertEquals(90.5f, info.dir, 0f);
        assertEquals(2, info.forward_step);
        assertEquals(-1f, info.best_dir, 0f);
        assertNull(info.mclevel0);
        assertEquals(ModelType.SPHERE, FootholdMgr.checkModelType(info));
        assertEquals("建国路", info.getCurRoadName());
        // The road points are S0 (order 0) and S1 (order 1), so the front of S1 is S0.
        assertEquals("S0", info.roadList.get(0).getFront("S1").svid);
        Link link = info.vpointList.get(0).linkList.get(0);
        // Link coordinates are read as doubles, so a y given as 250 comes back as 250.0.
        assertEquals(250.0, link.y, 0);
        assertEquals("R9", link.rdid);
        assertEquals("售楼处", info.entranceList.get(0).name);
    }

    @Test
    public void parserRejectsStreetInfoWithoutBasicOrWithLinklessVpoint() throws Exception {
        // Without a basic block the whole result is null.
        assertNull(parse("{\"detail\":{\"roads\":[]}}"));
        // A vpoint that has no link list also makes the result null.
        assertNull(parse("{\"detail\":{\"basic\":{\"svid\":\"S1\",\"type\":\"street\"},"
                + "\"vpoints\":[{\"svid\":\"S1\",\"x\":1,\"y\":2}]}}"));
    }

    @Test
    public void tilesAreMatchedToTheOrderTheyWereAskedIn() throws Exception {
        // The server starts on port 0, and mountCache sends the cache to external storage.
        StubServer server = StubServer.start(0);
        StreetViewRig.mountCache();
        try {
            final ArrayList<Tile> tiles = new ArrayList<Tile>();
            // The tiles are asked for in the order (5,0), (0,2), (3,1), sorted neither by x nor by
            // y, so any reordering would put an image under the wrong tile.
            for (int[] key : new int[][] {{5, 0}, {0, 2}, {3, 1}}) {
                Tile tile = new Tile(StreetViewRig.SV1, new float[9], new short[] {0, 1, 2}, new float[6], new float[6],
                        new android.graphics.Point(key[0], key[1]), 0);
                // Each tile is marked loading; the loop below waits up to 10 s for all three to be
                // cleared.
                tile.setIsloading();
                tiles.add(tile);
            }
            StreetLoader.getInstance().loadTiles(StreetViewRig.SV1, ModelType.SPHERE, tiles);
            long end = System.currentTimeMillis() + 10000;
            while (tiles.get(0).isLoading() || tiles.get(1).isLoading() || tiles.get(2).isLoading()) {
                assertTrue("tiles not loaded in time", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            File dir = StreetViewRig.cacheDir(StreetViewRig.SV1);
            for (Tile tile : tiles) {
                // Each cached file is named 1_ plus the tile's string.
                byte[] cached = Files.readAllBytes(new File(dir, "1_" + tile + ".dat").toPath());
                // The same tile asked for alone: 4-byte count, 4-byte length, then the image.
                InputStream in = new URL(server.root() + "/multile?svid=" + StreetViewRig.SV1 + "&tiles=" + tile
                        + "&mtype=mobile").openStream();
                byte[] alone = com.tencent.tencentmap.streetviewsdk.util.FileStorageUtil.readFull(in);
                in.close();
                // Dropping the 8-byte header from the single-tile reply must leave exactly the
                // cached bytes, which shows that each tile got its own image.
                assertArrayEquals(tile.toString(), Arrays.copyOfRange(alone, 8, alone.length), cached);
            }
        } finally {
            // Destroys the loader singleton and clears the server root property so that later
            // tests start clean.
            StreetLoader.getInstance().destroy();
            server.stop();
            System.clearProperty(StubServer.ROOT_PROPERTY);
        }
    }

    @Test
    public void moveMoreThanSixtyDegreesOffTheViewIsRefused() throws Exception {
        final StreetViewRig rig = new StreetViewRig();
        try {
            rig.load(StreetViewRig.SV2);
            // On the first road, the point behind SV2 is SV3.
            Point east = FootholdMgr.getInstance().getStreetInfo().roadList.get(0).getBack(StreetViewRig.SV2);
            assertEquals(StreetViewRig.SV3, east.svid);

            // Facing north, the scene due east is 90 degrees off: the view zooms in instead.
            rig.panorama().setPanoramaBearing(0);
            // Cleared so that any scene change from the refused move would show up here.
            rig.positions.clear();
            // The move is asked of FootholdMgr directly, with no tap.
            FootholdMgr.getInstance().move(east);
            rig.renderUntil("zoom in", 5000, new Callable<Boolean>() {
                public Boolean call() {
                    return Camera.getInstance().getZoomLevel() >= 0.99f;
                }
            });
            // No scene change was reported, and FootholdMgr is still at SV2.
            assertTrue(rig.positions.isEmpty());
            assertEquals(StreetViewRig.SV2, FootholdMgr.getInstance().getCurSvid());

            // Exactly 60 degrees off is still allowed.
            rig.panorama().setPanoramaBearing(30);
            // SV3 is now 90 − 30 = 60 degrees off. Events are cleared so awaitLoaded waits for
            // this move.
            rig.events.clear();
            FootholdMgr.getInstance().move(east);
            rig.awaitLoaded(StreetViewRig.SV3);
            assertFalse(rig.positions.isEmpty());
        } finally {
            rig.close();
        }
    }
}
