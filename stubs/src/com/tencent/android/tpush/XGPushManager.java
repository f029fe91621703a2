// Stand-in for XG push's front (com.tencent.android.tpush.XGPushManager). There is no push server
// here: registration gives the install's token, tags are kept in SharedPreferences, and every
// result reaches the app's XGPushBaseReceiver as a broadcast to this package:
//   com.tencent.android.tpush.action.PUSH_MESSAGE  a message (extras title, content,
//       custom_content, msg_type "text" or "notification", optional tag); it is handed on only
//       while registered and, when it names a tag, only if that tag is set;
//   com.tencent.android.tpush.action.FEEDBACK      register/unregister/tag results and clicks.
// The receiver must be declared in the manifest with both actions. A notification click starts
// the app's launcher activity with the XGPushClickedResult, which onActivityStarted returns.
package com.tencent.android.tpush;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class XGPushManager {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    static final String EXTRA_MSG_TYPE = "msg_type";
    static final String EXTRA_MSG_ID = "msg_id";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_LOCAL = "local";
    static final String EXTRA_ACTION_TYPE = "action_type";
    static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
    static final String EXTRA_ERROR_CODE = "error_code";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_CLICKED_RESULT = "tpush_clicked_result";

    static final String MSG_TYPE_TEXT = "text";
    static final String MSG_TYPE_NOTIFICATION = "notification";

    static final int FEEDBACK_REGISTER = 1;
    static final int FEEDBACK_UNREGISTER = 2;
    static final int FEEDBACK_SET_TAG = 3;
    static final int FEEDBACK_DELETE_TAG = 4;
    static final int FEEDBACK_CLICK = 5;

    static final int ERROR_INVALID_TAG = -1;

    private static final String KEY_REGISTERED = "registered";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_LAST_MSG_ID = "last_msg_id";
    private static final String KEY_SCHEDULED = "scheduled";
    private static final int PENDING_FLAGS =
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        final String token = XGPushConfig.obtainToken(app);
        XGPushConfig.prefs(app).edit().putBoolean(KEY_REGISTERED, true).commit();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(token, 0);
                }
            }
        });
        sendFeedback(app, FEEDBACK_REGISTER, 0, null, token);
    }

    public static void unregisterPush(Context context, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        final String token = XGPushConfig.getToken(app);
        XGPushConfig.prefs(app).edit().putBoolean(KEY_REGISTERED, false).commit();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(token, 0);
                }
            }
        });
        sendFeedback(app, FEEDBACK_UNREGISTER, 0, null, token);
    }

    public static void setTag(Context context, String tagName) {
        changeTag(context.getApplicationContext(), tagName, true);
    }

    public static void deleteTag(Context context, String tagName) {
        changeTag(context.getApplicationContext(), tagName, false);
    }

    private static synchronized void changeTag(Context app, String tagName, boolean add) {
        int feedback = add ? FEEDBACK_SET_TAG : FEEDBACK_DELETE_TAG;
        if (TextUtils.isEmpty(tagName)) {
            sendFeedback(app, feedback, ERROR_INVALID_TAG, tagName, null);
            return;
        }
        Set<String> tags = getTags(app);
        if (add) {
            tags.add(tagName);
        } else {
            tags.remove(tagName);
        }
        XGPushConfig.prefs(app).edit().putStringSet(KEY_TAGS, tags).commit();
        sendFeedback(app, feedback, 0, tagName, null);
    }

    static synchronized Set<String> getTags(Context app) {
        return new HashSet<String>(XGPushConfig.prefs(app).getStringSet(KEY_TAGS,
                new HashSet<String>()));
    }

    /** Whether a pushed message that names this tag (or none) reaches the app now. */
    static boolean accepts(Context app, String tag) {
        SharedPreferences prefs = XGPushConfig.prefs(app);
        return prefs.getBoolean(KEY_REGISTERED, false)
                && (TextUtils.isEmpty(tag) || getTags(app).contains(tag));
    }

    static synchronized long nextMsgId(Context app) {
        SharedPreferences prefs = XGPushConfig.prefs(app);
        long id = prefs.getLong(KEY_LAST_MSG_ID, 0L) + 1;
        prefs.edit().putLong(KEY_LAST_MSG_ID, id).commit();
        return id;
    }

    /** The click result that the Intent which started this activity carries, or null. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }
        Object result = intent.getSerializableExtra(EXTRA_CLICKED_RESULT);
        return result instanceof XGPushClickedResult ? (XGPushClickedResult) result : null;
    }

    /** Nothing is counted per activity here. */
    public static void onActivityStoped(Activity activity) {
    }

    /**
     * Shows the message as a notification, through the app's receiver, and returns its id. A
     * message with a date still to come is handed on by the AlarmManager at that time.
     */
    public static long addLocalNotification(Context context, XGLocalMessage message) {
        Context app = context.getApplicationContext();
        long msgId = nextMsgId(app);
        Intent intent = new Intent(ACTION_PUSH_MESSAGE).setPackage(app.getPackageName());
        intent.putExtra(EXTRA_MSG_TYPE, message.getType() == 1 ? MSG_TYPE_NOTIFICATION
                : MSG_TYPE_TEXT);
        intent.putExtra(EXTRA_MSG_ID, msgId);
        intent.putExtra(EXTRA_LOCAL, true);
        intent.putExtra(EXTRA_TITLE, message.getTitle());
        intent.putExtra(EXTRA_CONTENT, message.getContent());
        intent.putExtra(EXTRA_CUSTOM_CONTENT, message.getCustomContent());
        intent.putExtra(EXTRA_ACTION_TYPE, message.getActionType());
        long due = message.getDueMillis();
        if (due > System.currentTimeMillis()) {
            SharedPreferences prefs = XGPushConfig.prefs(app);
            Set<String> scheduled =
                    new HashSet<String>(prefs.getStringSet(KEY_SCHEDULED, new HashSet<String>()));
            scheduled.add(String.valueOf(msgId));
            prefs.edit().putStringSet(KEY_SCHEDULED, scheduled).commit();
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            alarms.set(AlarmManager.RTC_WAKEUP, due,
                    PendingIntent.getBroadcast(app, (int) msgId, intent, PENDING_FLAGS));
        } else {
            app.sendBroadcast(intent);
        }
        return msgId;
    }

    /** Cancels the dated local notifications that have not been shown yet. */
    public static void clearLocalNotifications(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = XGPushConfig.prefs(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (String msgId : prefs.getStringSet(KEY_SCHEDULED, new HashSet<String>())) {
            Intent intent = new Intent(ACTION_PUSH_MESSAGE).setPackage(app.getPackageName());
            alarms.cancel(PendingIntent.getBroadcast(app, Integer.parseInt(msgId), intent,
                    PENDING_FLAGS));
        }
        prefs.edit().remove(KEY_SCHEDULED).commit();
    }

    private static void sendFeedback(Context app, int type, int errorCode, String tagName,
                                     String token) {
        Intent intent = new Intent(ACTION_FEEDBACK).setPackage(app.getPackageName());
        intent.putExtra(EXTRA_FEEDBACK_TYPE, type);
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        intent.putExtra(EXTRA_TAG, tagName);
        intent.putExtra(EXTRA_TOKEN, token);
        app.sendBroadcast(intent);
    }
}
