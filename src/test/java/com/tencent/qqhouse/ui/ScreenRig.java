package com.tencent.qqhouse.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.CityManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.utils.RemoteConfigHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Waits, view lookups and the sign-in shared by the screen tests; every wait is bounded. */
public class ScreenRig {

    /**
     * Runs the main looper while the stand-in server answers, until the condition holds (at most
     * 30 s). The looper's clock moves at half the wall time or less, so this leaves the app at least
     * 15 s of its own time: the IM service's first poll alone comes 5 s after its start.
     */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** A finger down and up on the middle of the view, through the window. */
    public static void tap(Activity activity, View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(300);
    }

    /**
     * Moves the main looper's clock on by half the wall time that passed, so a timed post never
     * fires before its time in wall time either.
     */
    private static void step() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs the IM service that the app asked for, as Android would, and asks for the visitor's IM user. */
    public static void runImService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !IMService.class.getName().equals(service.getComponent().getClassName())) {
        }
        Robolectric.buildService(IMService.class, service).create().startCommand(0, 1);
        RemoteConfigHelper.getInstance().refresh();
    }

    /** Makes a city of the stand-in's list (or one it does not know) the current city. */
    public static City useCity(String id, String name) {
        City city = new City();
        city.setCityid(id);
        city.setCityname(name);
        CityManager.getInstance().setCurrentCity(city);
        return city;
    }

    /** Signs in as the login stand-in does: the account's keys, no nick or picture. */
    public static void signIn(String uin) {
        UserInfo user = new UserInfo();
        user.setAccount(uin);
        user.setUin(uin);
        user.setLuin(uin);
        user.setSkey("s");
        user.setLskey("l");
        user.setNick("");
        user.setHeadurl("");
        UserInfoCache.getInstance().saveUserInfo(user);
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Posts the form to the stand-in and gives its answer. */
    public static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** Gets the URL from the stand-in and gives its answer. */
    public static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
