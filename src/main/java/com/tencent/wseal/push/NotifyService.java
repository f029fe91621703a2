/*
 * Bound service that turns batches of push messages into broadcasts. Clients send MSG_GOT to the
 * Messenger returned by onBind. ShowNotifyMessages records new strings in NotifyMessageHistory and
 * schedules loopNotify on the main-looper handler 50 ms later. Each pass broadcasts up to five
 * pending messages, marks them notified and bumps their try counts, then reposts itself every 10
 * seconds while any stay pending. onCreate loads the history and starts the loop if messages are
 * pending; onDestroy saves the history and cancels the loop.
 */
package com.tencent.wseal.push;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;

import com.tencent.wseal.push.NotifyMessageHistory.MessageItem;
import com.tencent.wseal.utils.CConfiguration;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 接收推送消息并广播出去
 * 
 */
@SuppressLint("DefaultLocale")
public class NotifyService extends Service {
    public final static String push_msg_action = "com.tencent.wseals.ACTION_PUSH_MSG_RECEIVE";
    public static final int MSG_GOT = 0x110;
    /**
     * 10 * 1000 = 10,000 ms between passes.
     */
    private static final long LOOP_SEEK_MESSAGES = 10 * 1000;
    final Messenger mMessenger = new Messenger(new Handler(new IncomingHandlerCallback(this)));
    private Handler handler = null;
    private Runnable runnable = null;

    /**
     * Null, non-list and empty input is ignored, and non-String elements are skipped. Strings
     * already notified for this uin are not added again.
     */
    final void ShowNotifyMessages(String uin, Object msgs) {
        if (msgs == null || !(msgs instanceof ArrayList<?>))
            return;
        @SuppressWarnings("unchecked")
        ArrayList<Object> list = (ArrayList<Object>) msgs;
        if (list.size() == 0)
            return;
        MessageItem item;
        for (Object pm : list) {
            if (pm instanceof String) {
                item = new MessageItem((String) pm, uin);
                if (!NotifyMessageHistory.getInstance().isDisplayed(item)) {
                    PushConstants.pushLog("add a message to message history");
                    NotifyMessageHistory.getInstance().addMessageItem(item);
                }
            }
        }
        // Removing before reposting leaves a single pending pass, so a burst of batches triggers
        // one pass 50 ms after the last batch. handler is null until onCreate has run.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 50);
        }
    }

    final void loopNotify() {
        int count = 0;
        ArrayList<MessageItem> messages = NotifyMessageHistory.getInstance().getUnNotifyedMessages();
        if (messages != null && messages.size() > 0) {
            PushConstants.pushLog("unnotifyed message size:" + messages.size());
            for (Iterator<MessageItem> iter = messages.iterator(); iter.hasNext();) {
                MessageItem item = iter.next();
                ++count;
                sendNotification(item.uin, item.msg);
                // The count rises even when msg is null and nothing is sent, so such an item stays
                // received and drops out once tryTimes passes 20.
                ++item.tryTimes;
                // count reaches 5 on the fifth item and the loop breaks. Eight pending messages
                // therefore send five now and three on the next pass.
                if (count > 4) {
                    break;
                }
            }
        }
        // The loop ends once every item is notified, expired or out of tries.
        if (NotifyMessageHistory.getInstance().getUnNotifyMsgCount() > 0) {
            handler.postDelayed(runnable, LOOP_SEEK_MESSAGES);
        }
    }

    private void sendNotification(String uin, String msg) {
        if (msg != null) {
            Intent intent = new Intent(push_msg_action);
            intent.putExtra("push_data", msg);
            // Only receivers holding this permission get the broadcast.
            sendBroadcast(intent, "android.permission.pushmsg");
            // A fresh item with the same message and uin marks the stored one notified through
            // addMessageItem's merge.
            MessageItem dp = new MessageItem(msg, uin);
            dp.state = MessageItem.MSG_NOTIFIED;
            NotifyMessageHistory.getInstance().addMessageItem(dp);
            PushConstants.pushLog("set the message notified");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CConfiguration.applicationContext = this;
        NotifyMessageHistory.getInstance().loadHistory();
        if (handler == null) {
            handler = new Handler(getMainLooper());
        }
        if (runnable == null) {
            runnable = new LoopNotifyRunnable(this);
        }
        if (NotifyMessageHistory.getInstance().getUnNotifyMsgCount() > 0) {
            handler.postDelayed(runnable, LOOP_SEEK_MESSAGES);
        }
    }
    
    @Override
    public void onDestroy() {
        NotifyMessageHistory.getInstance().saveHistory();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
