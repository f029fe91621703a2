/*
 * Runs the push client (WSealPush, PushService, NotifyService, PushManager) against PushStubServer
 * on a local port chosen at start. The server records events such as "register bid uin device",
 * "heart uin" and "ack seq", and the tests wait for these. Main-looper time moves only when a test
 * idles it, but the sockets and the engine's timer run on real threads. For that reason the
 * helpers poll in real time against a deadline, idling the looper as they go. Each test starts
 * from the settings written in setUp, and tearDown shuts down any running PushManager before
 * stopping the server.
 */
package com.tencent.wseal.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.wseal.utils.CConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.PushStubServer;

/**
 * The push client against the stand-in push server. The wseal classes are instrumented so that
 * their clock is Robolectric's; the engine's send/receive timer still ticks in real time (4 s).
 */
@RunWith(NewProcessRunner.class)
@Config(instrumentedPackages = "com.tencent.wseal")
public class WSealPushTest {

    /**
     * A push payload whose alert body "price cut" and houseid "88" reappear later as the
     * notification text under "88".hashCode().
     */
    static final String MSG = "{\"aps\":{\"sound\":\"default\",\"alert\":"
            + "{\"body\":\"price cut\",\"houseid\":\"88\",\"url\":\"http://m.example/88\"}}}";
    /**
     * Upper bound in real milliseconds for each wait on the server or on a broadcast; the polling
     * loops convert it to nanoseconds.
     */
    private static final long WAIT = 15000;

    private Application app;
    private PushStubServer server;

    @Before
    public void setUp() throws Exception {
        // With auto-schedule on, the shadow AlarmManager fires an alarm once idling the main
        // looper passes its time, which is how idle() drives the heartbeat tests; tearDown turns
        // it off again because the flag is static.
        ShadowAlarmManager.setAutoSchedule(true);
        app = RuntimeEnvironment.getApplication();
        // the phone is on Wi-Fi
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the client an active, connected Wi-Fi network to see before it connects.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Port 0 lets the server take a free port; host() and port() then tell the client where to
        // dial.
        server = PushStubServer.start(0);
        WSealPush.setPushServer(server.host(), server.port());
        // These three values come back in the register event as "register 7 10001 dev-1".
        WSealPush.setBid("7");
        WSealPush.setUin("10001");
        WSealPush.setDeviceId("dev-1");
    }

    @After
    public void tearDown() {
        // The null check covers the case where getInstance returns no manager, so shutdown runs
        // only on a manager that exists.
        PushManager manager = PushManager.getInstance(null);
        if (manager != null) {
            manager.shutdown();
        }
        server.stop();
        ShadowAlarmManager.setAutoSchedule(false);
    }

    @Test
    public void pushedMessageIsRelayedAsBroadcast() throws Exception {
        WSealPush.startPushService(app, null);
        runStartedPushService();
        assertEquals("register 7 10001 dev-1", server.awaitEvent("register", WAIT));

        // The returned sequence number is what the client's ack must echo, checked as "ack " +
        // seq.
        int seq = server.push("10001", MSG);

        Intent relayed = awaitBroadcast(PushConstants.ACTION_PUSH_MSG_RECEIVE);
        assertEquals(MSG, relayed.getStringExtra("push_data"));
        assertNotNull(server.awaitEvent("ack " + seq, WAIT));
        // the app's push.MessageReceiver shows it
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("price cut", shadowOf(nm).getNotification("88".hashCode())
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void alarmWakesEngineForHeartbeat() throws Exception {
        WSealPush.startPushService(app, null);
        runStartedPushService();
        awaitRegisterReply();

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's interval must be WAKE_TIME, and the Intent inside its PendingIntent must
        // have a registered receiver, or the wake would go nowhere.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(PushConstants.WAKE_TIME, alarm.getIntervalMs());
        Intent wake = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(app).hasReceiverForIntent(wake));

        // past the heartbeat time, the alarm at 6 min wakes the engine
        idle(Duration.ofSeconds(300));
        // Together with the 300 s above, this moves the looper clock 6 minutes past the start.
        idle(Duration.ofSeconds(60));
        assertEquals("heart 10001", server.awaitEvent("heart", WAIT));
    }

    @Test
    public void droppedConnectionReconnectsAfterUnansweredHeartbeats() throws Exception {
        WSealPush.startPushService(app, null);
        runStartedPushService();
        awaitRegisterReply();
        // Counted before the drop, so the last assertion can show the reconnect added no net Timer
        // thread.
        int timers = timerThreads();
        server.dropConnections();
        // The connection is already dropped, so this message can only be delivered after the
        // client reconnects.
        int seq = server.push("10001", MSG);

        // each alarm sends one more heartbeat that gets no answer; after more than 5 the client reconnects
        String register = null;
        // Each round moves the looper clock one alarm period and then waits 500 ms in real time
        // for a register. The loop stops at the first register it sees, and after 20 rounds the
        // assertion below fails.
        for (int i = 0; i < 20 && register == null; i++) {
            idle(Duration.ofMillis(PushConstants.WAKE_TIME));
            register = server.awaitEvent("register", 500);
        }
        assertEquals("register 7 10001 dev-1", register);
        assertEquals(MSG, awaitBroadcast(PushConstants.ACTION_PUSH_MSG_RECEIVE)
                .getStringExtra("push_data"));
        assertNotNull(server.awaitEvent("ack " + seq, WAIT));
        // the old connection's timer thread ended with it
        assertTrue(timerThreads() <= timers);
    }

    @Test
    public void changeUinRegistersTheNewUin() throws Exception {
        WSealPush.startPushService(app, null);
        runStartedPushService();
        awaitRegisterReply();

        WSealPush.changeUin(app, "10002");
        // Runs whatever changeUin posted to the main thread, so the re-register and the saved uin
        // can happen.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("register 7 10002 dev-1", server.awaitEvent("register", WAIT));
        assertEquals("10002", prefs().getString("WSEAL_PUSH_SERVICE_UIN", null));
    }

    @Test
    public void bootRestartsFromSavedSettings() throws Exception {
        WSealPush.startPushService(app, null);
        runStartedPushService();
        assertNotNull(server.awaitEvent("register", WAIT));
        // the phone restarts: the connection and the in-memory settings are gone
        PushManager.getInstance(null).shutdown();
        // Nulls the static "self" field so that the next PushManager is created fresh, as after a
        // restart. The server, bid and uin below are then blanked, so the register can only carry
        // 7 and 10001 if they are read from saved settings.
        clear(PushManager.class, "self");
        WSealPush.setPushServer("", 0);
        WSealPush.setBid("0");
        WSealPush.setUin("0");
        PushConfig.m_server = new NetEndInfo();

        // The boot broadcast should start PushService; runStartedPushService then runs the start
        // it queued.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedPushService();

        assertEquals("register 7 10001 dev-1", server.awaitEvent("register", WAIT));
    }

    @Test
    public void stopTurnsPushOffAcrossRestarts() throws Exception {
        WSealPush.startPushService(app, null);
        // The controller is kept so that the test can destroy this service instance itself.
        ServiceController<PushService> service = runStartedPushService();
        assertNotNull(server.awaitEvent("register", WAIT));

        WSealPush.stopPushService(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms that stopPushService asked Android to stop PushService by class name.
        assertEquals(PushService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // onDestroy starts the service again, and so does a boot; both read the saved flag
        runStartedPushService();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedPushService();

        // The default of true makes this fail unless a false value was actually saved.
        assertFalse(prefs().getBoolean("WSEAL_PUSH_SERVICE_PUSHON", true));
        // Waits 3 s of real time: a register arriving from either restart would fail the test.
        assertNull(server.awaitEvent("register", 3000));
    }

    @Test
    public void messageLeftUnrelayedBeforeARestartIsRelayedAfterIt() throws Exception {
        CConfiguration.applicationContext = app;
        // Records a message as received for uin 10001 but not yet relayed.
        NotifyMessageHistory.getInstance().addMessageItem(new NotifyMessageHistory.MessageItem(MSG, "10001"));
        // the process restarts: the history in memory is gone, the saved one stays
        clear(NotifyMessageHistory.class, "instance");
        // Only NotifyService is created, with no PushService, so the relay below must come from
        // the saved history.
        Robolectric.buildService(NotifyService.class).create();

        idle(Duration.ofSeconds(10));
        assertEquals(MSG, awaitBroadcast(PushConstants.ACTION_PUSH_MSG_RECEIVE).getStringExtra("push_data"));
    }

    /** Runs the PushService that was last asked for, as Android does, with NotifyService bound. */
    private ServiceController<PushService> runStartedPushService() {
        Intent start;
        do {
            // Skips queued starts of other services; the assertion fails if the queue empties
            // before a PushService start.
            start = shadowOf(app).getNextStartedService();
            assertNotNull("PushService was not started", start);
        } while (!PushService.class.getName().equals(start.getComponent().getClassName()));
        NotifyService notify = Robolectric.buildService(NotifyService.class).create().get();
        // Registers NotifyService's binder, so a bindService for it from PushService connects to
        // this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotifyService.class), notify.onBind(null));
        ServiceController<PushService> service =
                Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        // Runs the work that onCreate and onStartCommand posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Waits until the engine has read the server's register reply (it stamps the heart time). */
    private void awaitRegisterReply() throws Exception {
        assertNotNull(server.awaitEvent("register", WAIT));
        // The value before the reply; reading the reply writes a new heart time.
        long connected = prefs().getLong("WSEAL_PUSH_SERVICE_PRE_HEART_TIME", 0);
        // Moves the looper clock 1 s, so a heart time stamped after this differs from the value
        // just read.
        idle(Duration.ofSeconds(1));
        long end = System.nanoTime() + WAIT * 1000000L;
        // The reply is read on the engine's own thread, so this polls in real time, failing after
        // WAIT.
        while (prefs().getLong("WSEAL_PUSH_SERVICE_PRE_HEART_TIME", 0) == connected) {
            if (System.nanoTime() > end) {
                fail("register reply not read");
            }
            Thread.sleep(50);
        }
    }

    private Intent awaitBroadcast(String action) throws Exception {
        long end = System.nanoTime() + WAIT * 1000000L;
        while (System.nanoTime() < end) {
            // Each round idles the main looper 100 ms so posted and delayed work runs. It then
            // scans every broadcast sent so far, so a match sent before this call also counts and
            // the first match is returned.
            idle(Duration.ofMillis(100));
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        fail("no broadcast " + action);
        // Never reached, because fail throws; it is here only so the method compiles.
        return null;
    }

    private void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static int timerThreads() {
        int count = 0;
        // java.util.Timer names its thread "Timer-" plus a number unless given a name, so this
        // counts the live Timer threads.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread.getName().startsWith("Timer-") ? 1 : 0;
        }
        return count;
    }

    private SharedPreferences prefs() {
        // The "wseal" preferences file, which holds the keys the tests read, such as the uin, the
        // push-on flag and the heart time.
        return app.getSharedPreferences("wseal", Context.MODE_PRIVATE);
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The null target means the field must be static, otherwise Field.set throws.
        field.set(null, null);
    }
}
