// Stand-in for XG push's receiver base (com.tencent.android.tpush.XGPushBaseReceiver): it turns
// the broadcasts that XGPushManager describes into the callbacks the app overrides, shows
// notification messages, and on a click opens the app's launcher activity with the click result.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "tpush";

    public abstract void onRegisterResult(Context context, int errorCode,
                                          XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

    @Override
    public final void onReceive(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        if (XGPushManager.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            if (!intent.getBooleanExtra(XGPushManager.EXTRA_LOCAL, false)
                    && !XGPushManager.accepts(app, intent.getStringExtra(XGPushManager.EXTRA_TAG))) {
                return;
            }
            String title = intent.getStringExtra(XGPushManager.EXTRA_TITLE);
            String content = intent.getStringExtra(XGPushManager.EXTRA_CONTENT);
            String customContent = intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT);
            if (XGPushManager.MSG_TYPE_NOTIFICATION.equals(
                    intent.getStringExtra(XGPushManager.EXTRA_MSG_TYPE))) {
                long msgId = intent.getLongExtra(XGPushManager.EXTRA_MSG_ID, 0L);
                if (msgId == 0L) {
                    msgId = XGPushManager.nextMsgId(app);
                }
                XGPushClickedResult clicked = new XGPushClickedResult(msgId, title, content,
                        customContent, intent.getIntExtra(XGPushManager.EXTRA_ACTION_TYPE, 1));
                showNotification(app, clicked);
                onNotifactionShowedResult(context,
                        new XGPushShowedResult(msgId, title, content, customContent));
            } else {
                onTextMessage(context, new XGPushTextMessage(title, content, customContent));
            }
        } else if (XGPushManager.ACTION_FEEDBACK.equals(intent.getAction())) {
            int errorCode = intent.getIntExtra(XGPushManager.EXTRA_ERROR_CODE, 0);
            String tagName = intent.getStringExtra(XGPushManager.EXTRA_TAG);
            switch (intent.getIntExtra(XGPushManager.EXTRA_FEEDBACK_TYPE, 0)) {
                case XGPushManager.FEEDBACK_REGISTER:
                    onRegisterResult(context, errorCode, new XGPushRegisterResult(
                            XGPushConfig.getAccessId(app),
                            intent.getStringExtra(XGPushManager.EXTRA_TOKEN)));
                    break;
                case XGPushManager.FEEDBACK_UNREGISTER:
                    onUnregisterResult(context, errorCode);
                    break;
                case XGPushManager.FEEDBACK_SET_TAG:
                    onSetTagResult(context, errorCode, tagName);
                    break;
                case XGPushManager.FEEDBACK_DELETE_TAG:
                    onDeleteTagResult(context, errorCode, tagName);
                    break;
                case XGPushManager.FEEDBACK_CLICK:
                    XGPushClickedResult clicked = (XGPushClickedResult) intent
                            .getSerializableExtra(XGPushManager.EXTRA_CLICKED_RESULT);
                    onNotifactionClickedResult(context, clicked);
                    openLauncher(app, clicked);
                    break;
                default:
                    break;
            }
        }
    }

    private static void showNotification(Context app, XGPushClickedResult clicked) {
        NotificationManager manager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent click = new Intent(XGPushManager.ACTION_FEEDBACK).setPackage(app.getPackageName());
        click.putExtra(XGPushManager.EXTRA_FEEDBACK_TYPE, XGPushManager.FEEDBACK_CLICK);
        click.putExtra(XGPushManager.EXTRA_CLICKED_RESULT, clicked);
        int id = (int) clicked.getMsgId();
        PendingIntent pending = PendingIntent.getBroadcast(app, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(app, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(app);
        }
        int icon = app.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(clicked.getTitle())
                .setContentText(clicked.getContent())
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify(id, builder.build());
    }

    private static void openLauncher(Context app, XGPushClickedResult clicked) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null || clicked == null) {
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.putExtra(XGPushManager.EXTRA_CLICKED_RESULT, clicked);
        app.startActivity(launch);
    }
}
