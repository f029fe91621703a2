package com.tencent.oma.push.guid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.provider.Settings;

import com.tencent.omg.WDK.WDKConfig;
import com.tencent.omg.WDK.WDKService;
import com.tencent.qqhouse.NewProcessRunner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;

import stubserver.StubServerRule;

/**
 * The GUID client, turned on through WDKConfig as a caller may, registers with the stand-in GUID
 * service and keeps the GUID it answers.
 */
@RunWith(NewProcessRunner.class)
public class GuidServiceTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The client's GUID is gone, as in a new process. */
    private static void forgetGuid() throws Exception {
        Field guid = GuidClient.class.getDeclaredField("guid");
        guid.setAccessible(true);
        guid.set(GuidClient.getInstance(), null);
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        forgetGuid();
    }

    @Test
    public void registerReachesTheServiceAndItsGuidIsKept() throws Exception {
        WDKConfig.setGuidDomain(URI.create(server.root()).getAuthority());
        WDKService.initGuidService(app, null);
        WDKService.registerGuid(app, "10001");
        String registered = WDKService.getGuid(app);

        // a restart reads the GUID back from its file
        forgetGuid();
        assertEquals(registered, WDKService.getGuid(app));

        // the same app (same mid) with another Android id and no file makes another GUID of its own
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Tencent/oma/guid").delete());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another-android-id");
        forgetGuid();
        assertNotEquals(registered, WDKService.getGuid(app));

        // the service knows the mid and answers the GUID it registered first, which a new client reads back
        WDKService.registerGuid(app, "10001");
        forgetGuid();
        assertEquals(registered, WDKService.getGuid(app));
    }
}
