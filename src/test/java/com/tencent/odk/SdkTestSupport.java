package com.tencent.odk;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.tencent.omgid.OMGIDSdk;
import com.tencent.omgid.env.OmgIdHolder;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.KvCollectHandler;

/**
 * Test support for the SDK tests, which run on OdkTestApplication against the stand-in server.
 */
public class SdkTestSupport {

    public static final String APP_KEY = "YOUR_WDK_APP_KEY";

    /** Drops the OMG id SDK, as a new process would start without it. */
    public static void resetOmgId() throws Exception {
        setStatic(OMGIDSdk.class, "instance", null);
        OmgIdHolder.instance = null;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Waits up to 20 s for the condition. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** The events the stand-in collector got whose field key has the given value. */
    public static List<JsonObject> collected(String key, String value) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject event : KvCollectHandler.events()) {
            if (event.has(key) && event.get(key).getAsString().equals(value)) {
                result.add(event);
            }
        }
        return result;
    }

    public static JsonObject awaitCollected(final String key, final String value) throws Exception {
        await(key + "=" + value + " at the collector", () -> !collected(key, value).isEmpty());
        return collected(key, value).get(0);
    }

    /** Waits until no stored event is still being sent, so no upload outlives its test. */
    public static void settle() throws Exception {
        await("uploads to finish", () -> storedEvents(2) <= 0);
    }

    /** Rows in the SDK's events table, by status (0: all). */
    public static int storedEvents(int status) {
        return storedEvents(status, null);
    }

    /** Rows of one event id in the SDK's events table, by status (0: all; -1: unsent after a failed send). */
    public static int storedEvents(int status, String eventId) {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("odk_events.db");
        if (!file.exists()) {
            return -1;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            String like = eventId == null ? "%" : "%\"ei\":\"" + eventId + "\"%";
            Cursor cursor = status == 0
                    ? db.rawQuery("select count(*) from events where content like ?", new String[]{like})
                    : status == -1
                    ? db.rawQuery("select count(*) from events where status = 1 and send_count > 0 and content like ?", new String[]{like})
                    : db.rawQuery("select count(*) from events where status = ? and content like ?",
                    new String[]{String.valueOf(status), like});
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        } catch (RuntimeException e) {
            return -1; // the SDK is still creating its table
        } finally {
            db.close();
        }
    }
}
