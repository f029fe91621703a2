/*
 * Sends push broadcasts to the app and checks what comes out of them. A wseals push with an alert
 * body becomes a notification whose tap opens the house detail screen, while payloads with no body
 * or malformed JSON post nothing. An XG IM push is acknowledged to a stub server, which records
 * the group and message ids. Broadcast delivery is completed either by idling the main looper or
 * by waiting on the stub's record.
 */
package com.tencent.qqhouse.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.ui.ScreenRig;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import stubserver.MainApiHandler;
import stubserver.StubServer;

/** The push broadcast, as NotifyService sends it, becomes a notification that opens the house. */
@RunWith(NewProcessRunner.class)
public class MessageReceiverTest {

    @Test
    public void pushBroadcastShowsNotificationThatOpensHouseDetail() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver reads the alert's body, houseid and url. A sound of "vibra" should set the
        // vibrate default, and sending with the pushmsg permission lets a receiver that requires
        // it get the broadcast.
        Intent push = new Intent("com.tencent.wseals.ACTION_PUSH_MSG_RECEIVE");
        push.putExtra("push_data", "{\"aps\":{\"sound\":\"vibra\",\"alert\":"
                + "{\"body\":\"price cut\",\"houseid\":\"88\",\"url\":\"http://m.example/88\"}}}");
        app.sendBroadcast(push, "android.permission.pushmsg");
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification id is the hash of the house id string, so a second push for house 88
        // would reuse the same slot.
        Notification n = nm.getNotification("88".hashCode());
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("price cut", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon_qqhouse, n.icon);
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
        // The pending intent's saved intent carries the house id, the push url and an is_push flag
        // to HouseDetailActivity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(app, HouseDetailActivity.class), tap.getComponent());
        assertTrue(tap.getBooleanExtra("is_push", false));
        assertEquals("88", tap.getStringExtra("house_id"));
        assertEquals("http://m.example/88", tap.getStringExtra("push_url"));
    }

    @Test
    public void payloadWithoutAlertOrBodyShowsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // There are three payloads: one has no alert, one has an alert with an empty body, and one
        // is not JSON at all. None of them may post a notification. The looper is idled once after
        // all three are sent.
        for (String data : new String[] {"{\"aps\":{\"sound\":\"default\"}}",
                "{\"aps\":{\"alert\":{\"body\":\"\",\"houseid\":\"7\",\"url\":\"\"}}}", "not json"}) {
            Intent push = new Intent("com.tencent.wseals.ACTION_PUSH_MSG_RECEIVE");
            push.putExtra("push_data", data);
            app.sendBroadcast(push, "android.permission.pushmsg");
        }
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(0, nm.size());
    }

    /** An IM message pushed through XG is acknowledged to the server by its group and message ids. */
    @Test
    public void imPushIsAcknowledgedToTheServer() throws Exception {
        // Port 0 lets the stub take any free port. The finally block stops it even when the wait
        // times out.
        StubServer server = StubServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Setting the package keeps the broadcast within this app's receivers. The
            // custom_content field carries pt 10 with the group id g5 and the message id m77,
            // which the stub records as "g5/m77".
            Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName());
            push.putExtra("msg_type", "text").putExtra("local", true).putExtra("content", "你好")
                    .putExtra("custom_content", "{\"pt\":\"10\",\"immsgid\":\"m77\",\"immsggid\":\"g5\"}");
            app.sendBroadcast(push);
            ScreenRig.await("the ack", () -> MainApiHandler.pushReports.contains("g5/m77"));
        } finally {
            server.stop();
        }
    }
}
