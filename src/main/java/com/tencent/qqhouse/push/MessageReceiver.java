/*
 * Receives push broadcasts and shows a notification for each one that can be used. For the
 * push-receive action, it parses the "push_data" extra with CPushMessage.buildFromString; when the
 * message has a non-empty body, it builds a WSeal notification whose tap opens HouseDetailActivity
 * with the house id and url, then shows it through WSealPush.
 */
package com.tencent.qqhouse.push;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.wseal.push.WSealBasicNotificationBuilder;
import com.tencent.wseal.push.WSealPush;

/**
 * 推送消息处理广播接收器
 */
public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcast actions are ignored, and the action is compared without regard to case.
        if (null != intent && intent.getAction().equalsIgnoreCase("com.tencent.wseals.ACTION_PUSH_MSG_RECEIVE")) {
            String data = intent.getStringExtra("push_data");
            CPushMessage msg = CPushMessage.buildFromString(data);
            // buildFromString returns null for a payload without an alert or one that fails to
            // parse, and in that case nothing is shown.
            if (msg != null) {
                LogUtils.logDebug("WSeal", "parse push message:" + msg.printString());
                WSealBasicNotificationBuilder b = new WSealBasicNotificationBuilder();
                // A message with an empty body shows no notification.
                if (!TextUtils.isEmpty(msg.body)) {
                    b.setLogo(R.drawable.icon_qqhouse);
                    b.setMsg(msg.body);
                    b.setSound(msg.sound);
                    b.setMsg_id(msg.msg_id);

                    // Auto-cancel removes the notification once the user taps it.
                    b.setFlags(Notification.FLAG_AUTO_CANCEL);
                    b.setApp_name(R.string.app_name);
                    Intent it = new Intent(context, HouseDetailActivity.class);
                    // These extras tell the detail screen that it was opened from a push, and
                    // which house and url to use.
                    it.putExtra("is_push", true);
                    it.putExtra("house_id", msg.house_id);
                    it.putExtra("push_url", msg.url);
                    // CLEAR_TOP closes any activities above an existing HouseDetailActivity in the
                    // task, so that instance is reused rather than stacked again.
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    b.setIntent(it);
                    WSealPush.showPushMsg(context, b);
                }
            }
        }
    }
}
