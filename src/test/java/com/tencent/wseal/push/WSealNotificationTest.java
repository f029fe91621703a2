/*
 * Tests how WSealPush.showPushMsg turns a filled WSealBasicNotificationBuilder into a posted
 * notification. The show helper builds each message, and Robolectric's shadow NotificationManager
 * records what was posted, looked up by the hashCode of the message id. One test covers the sound
 * rule, where the sound value picks the notification defaults or suppresses the notification. The
 * other checks that a second message with the same id replaces both the text and the tap intent of
 * the first.
 */
package com.tencent.wseal.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** WSealPush.showPushMsg: its sound rule, and a repeated message id. */
@RunWith(NewProcessRunner.class)
public class WSealNotificationTest {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow records every notify call made in this process, so the tests can read what
        // showPushMsg posted without a device.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void soundRule() {
        show("88", null, "a");
        show("89", "default", "b");
        show("90", "vibra", "c");
        show("91", "bell", "d");

        // A null sound is treated like "default": lights plus sound.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND,
                notifications.getNotification("88".hashCode()).defaults);
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND,
                notifications.getNotification("89".hashCode()).defaults);
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE,
                notifications.getNotification("90".hashCode()).defaults);
        // "bell" posts nothing, and the count of 3 below confirms that only ids 88, 89 and 90 were
        // shown.
        assertNull(notifications.getNotification("91".hashCode()));
        assertEquals(3, notifications.size());
    }

    @Test
    public void sameMessageIdReplacesTheNotificationAndItsTap() {
        show("88", null, "old");
        show("88", null, "new");

        // One entry means the second call reused the id "88".hashCode() and did not add a
        // notification.
        assertEquals(1, notifications.size());
        Notification n = notifications.getNotification("88".hashCode());
        assertEquals("new", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The extra is read from the Intent inside the content PendingIntent, so this checks that
        // a tap now opens the newer message, not only that the text changed.
        assertEquals("new", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("text"));
    }

    /**
     * Puts the id into both the message id and the intent's house_id, and the text into both the
     * message and the intent's text extra, so each test can tell which call's notification and
     * intent won.
     */
    private void show(String id, String sound, String text) {
        WSealBasicNotificationBuilder b = new WSealBasicNotificationBuilder();
        b.setLogo(android.R.drawable.stat_notify_chat);
        b.setApp_name(R.string.app_name);
        b.setMsg(text);
        b.setMsg_id(id);
        b.setSound(sound);
        b.setFlags(Notification.FLAG_AUTO_CANCEL);
        Intent open = new Intent(Intent.ACTION_VIEW);
        open.putExtra("house_id", id);
        open.putExtra("text", text);
        b.setIntent(open);
        WSealPush.showPushMsg(app, b);
    }
}
