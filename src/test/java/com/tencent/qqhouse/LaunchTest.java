package com.tencent.qqhouse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;

import com.tencent.qqhouse.ui.MainActivity;
import com.tencent.qqhouse.ui.ScreenRig;
import com.tencent.qqhouse.ui.main.CitySwitchActivity;
import com.tencent.qqhouse.utils.DataCache;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program the way Android does: the Application named in the manifest, then the
 * launcher activity that PackageManager gives, against the stand-in server. Past the splash it
 * shows MainActivity, prints the visible texts of each tab and saves a picture of it under
 * target/launch/.
 */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {
    private static StubServer server;

    // The server is up before the Application starts, as the app's servers are on a phone.
    @BeforeClass
    public static void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
    }

    @Test
    public void startsLikeAndroid() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getName() + " in " + app.getClass().getName());

        // The splash stays at least 2 s, then opens the main screen.
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            ScreenRig.settle(100);
            next = shadowOf(splash).getNextStartedActivity();
            if (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                System.out.println("Also opened " + next.getComponent().getClassName());
                next = null;
            }
        }
        assertTrue("the splash opens MainActivity", next != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ScreenRig.settle(1000);
        // On the first run no city is chosen yet: the program asks for one, and the user takes the
        // first city of the list.
        Intent pick = shadowOf(main).getNextStartedActivity();
        if (pick != null && CitySwitchActivity.class.getName().equals(pick.getComponent().getClassName())) {
            CitySwitchActivity cities = Robolectric.buildActivity(CitySwitchActivity.class, pick).setup().get();
            ScreenRig.settle(500);
            ListView list = (ListView) cities.findViewById(R.id.lv_city_list);
            list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
            System.out.println("Picked the city " + DataCache.getCurrentCity().getCityname());
        }
        FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        for (int tab = 0; tab < 4; tab++) {
            tabHost.setCurrentTab(tab);
            ScreenRig.settle(3000);
            assertEquals(tab, tabHost.getCurrentTab());
            View root = main.getWindow().getDecorView();
            System.out.println("== MainActivity, tab " + tab + " (" + tabHost.getCurrentTabTag() + ")");
            for (String text : ScreenRig.visibleTexts(root)) {
                System.out.println("  " + text.replace('\n', ' '));
            }
            System.out.println("  picture: " + save(root, "main-tab" + tab));
        }
    }

    static File save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/launch");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
