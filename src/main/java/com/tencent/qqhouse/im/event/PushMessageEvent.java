/*
 * Event that wraps an XGPush text message together with a boolean clicked flag.
 */
package com.tencent.qqhouse.im.event;

import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 推送消息
 */

public class PushMessageEvent extends BaseEvent {

    public XGPushTextMessage pushMessage;
    public boolean clicked;

    public PushMessageEvent(XGPushTextMessage pushMessage, boolean clicked) {
        this.pushMessage = pushMessage;
        this.clicked = clicked;
    }
}
