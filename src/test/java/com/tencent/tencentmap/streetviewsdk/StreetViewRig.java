package com.tencent.tencentmap.streetviewsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.tencentmap.streetviewsdk.core.engine.Camera;
import com.tencent.tencentmap.streetviewsdk.main.FootholdMgr;

import com.tencent.tencentmap.streetviewsdk.main.IStreetViewObserver;
import com.tencent.tencentmap.streetviewsdk.main.World;
import com.tencent.tencentmap.streetviewsdk.overlay.OverlayManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

import stubserver.StubServer;

/**
 * Test support: the stand-in server, a street view in an activity, and a render loop driven from
 * the test with a GL10 that draws nothing but hands out texture ids.
 */
public class StreetViewRig implements IStreetViewObserver {
    static final String SV1 = "10011001120101100001";
    public static final String SV2 = "10011001120101100002";
    static final String SV3 = "10011001120101100003";
    static final String SV5 = "10011001120101100005";
    static final String INDOOR1 = "10011001120101200001";
    static final int WIDTH = 480;
    static final int HEIGHT = 800;

    final StubServer server;
    final Activity activity;
    private ActivityController<Activity> host;
    final StreetViewPanoramaView view;
    final GL10 gl = fakeGl();
    final List<String> events = new ArrayList<String>();
    final List<String> positions = new ArrayList<String>();
    final List<StreetViewPanoramaCamera> cameras = new ArrayList<StreetViewPanoramaCamera>();
    private long eventTime = SystemClock.uptimeMillis();

    StreetViewRig() throws Exception {
        this(null);
    }

    /**
     * Hosts a new street view in a plain activity with its own stand-in server, or drives the one
     * given (already laid out, its server started by the caller).
     */
    public StreetViewRig(StreetViewPanoramaView given) throws Exception {
        server = given == null ? StubServer.start(0) : null;
        mountCache();
        if (given == null) {
            host = Robolectric.buildActivity(Activity.class).setup();
            activity = host.get();
            view = new StreetViewPanoramaView(activity, null);
            activity.setContentView(view);
        } else {
            activity = (Activity) given.getContext();
            view = given;
        }
        idle();
        view.setStreetViewObserver(this);
        panorama().setOnStreetViewPanoramaChangeListener(new StreetViewPanorama.OnStreetViewPanoramaChangeListener() {
            public void onStreetViewPanoramaChange(String svid) {
                positions.add(svid);
            }
        });
        panorama().setOnStreetViewPanoramaCameraChangeListener(new StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener() {
            public void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera camera) {
                cameras.add(camera);
            }
        });
        World world = view.getWorld();
        world.onSurfaceCreated(gl, null);
        world.onSurfaceChanged(gl, WIDTH, HEIGHT);
    }

    /**
     * The scene cache goes to external storage when it is mounted: here a fresh folder for each
     * test (the fallback, Environment.getDataDirectory(), is the host's /data).
     */
    public static void mountCache() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static File cacheDir(String svid) {
        return new File(Environment.getExternalStorageDirectory(), "street/" + svid);
    }

    StreetViewPanorama panorama() {
        return view.getStreetViewPanorama();
    }

    public void close() throws InterruptedException {
        // As when the view leaves its window: timers and listeners stop, then the street view goes.
        view.onPause();
        view.onDestory();
        if (host != null) {
            // Detaching the view stops its render and retry timers.
            host.destroy();
        }
        // Loads already on their way still store what they get; let them do it while the test's
        // cache folder is mounted.
        Thread.sleep(1000);
        if (server != null) {
            server.stop();
            System.clearProperty(StubServer.ROOT_PROPERTY);
        }
    }

    /** Runs the main looper, letting its clock pass one frame so layouts and delayed taps run. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    void render() {
        idle();
        view.getWorld().onDrawFrame(gl);
    }

    /** Renders frames and runs the main looper until the condition holds; fails after the limit. */
    void renderUntil(String what, long limitMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + limitMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; events " + events);
            }
            render();
            Thread.sleep(20);
        }
        idle();
    }

    /** Loads svid through the facade and renders until the street reports loaded. */
    void load(String svid) throws Exception {
        events.clear();
        panorama().setPosition(svid);
        awaitLoaded(svid);
    }

    /** Renders until svid is shown and reported loaded; clear events before the action that loads it. */
    public void awaitLoaded(final String svid) throws Exception {
        renderUntil(svid + " loaded", 20000, new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("loaded") && svid.equals(FootholdMgr.getInstance().getCurSvid());
            }
        });
    }

    /** The text view under root that shows text, hidden or not; null if there is none. */
    static TextView textView(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The pixel row where a ground point dist ahead and drop below the eye appears, pitch 0. */
    static float rowOf(float dist, float drop) {
        float focus = (HEIGHT / 2f) / (float) Math.tan(Math.toRadians(Camera.getInstance().getFovy() / 2));
        return HEIGHT / 2f + focus * drop / dist;
    }

    void touch(int action, float x, float y) {
        // Far enough apart for two taps to count as a double tap.
        eventTime += 50;
        MotionEvent event = MotionEvent.obtain(eventTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers on a horizontal line through (240, 400), moving from gap `from` to gap `to`. */
    void pinch(float from, float to) {
        long down = eventTime;
        send(down, MotionEvent.ACTION_DOWN, 1, from);
        send(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from);
        for (int i = 1; i <= 10; i++) {
            send(down, MotionEvent.ACTION_MOVE, 2, from + (to - from) * i / 10);
        }
        send(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to);
        send(down, MotionEvent.ACTION_UP, 1, to);
    }

    private void send(long downTime, int action, int pointers, float gap) {
        eventTime += 50;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 240 + (i == 0 ? -gap / 2 : gap / 2);
            coords[i].y = 400;
        }
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void onLoadOverlay(OverlayManager overlayManager) {
        events.add("overlay");
    }

    public boolean onNetException() {
        events.add("netException");
        return true;
    }

    public boolean onParserException() {
        events.add("parserException");
        return true;
    }

    public void onStreetLoaded() {
        events.add("loaded");
    }

    /** A GL10 whose calls do nothing, except that glGenTextures hands out non-zero ids. */
    static GL10 fakeGl() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                new InvocationHandler() {
                    private int nextTexture = 1;

                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("glGenTextures")) {
                            int[] ids = (int[]) args[1];
                            for (int i = 0; i < (Integer) args[0]; i++) {
                                ids[(Integer) args[2] + i] = nextTexture++;
                            }
                        }
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) {
                            return false;
                        }
                        if (type == int.class) {
                            return 0;
                        }
                        if (type == String.class) {
                            return "";
                        }
                        return null;
                    }
                });
    }
}
