/*
 * Result of sending a message. It holds the RetCode, whether the data came from the network or the
 * database, the message and its dialog, and a first-talk flag and a resend flag. All of these are
 * set once in the constructor.
 */
package com.tencent.qqhouse.im.event;

import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.event.enums.RetCode;
import com.tencent.qqhouse.im.event.enums.Source;

/**
 * 发送消息的结果
 */
public class SendMessageResultEvent extends BaseEvent {

    public RetCode retCode;

    public Source source;

    public Message2 message;

    public Dialog2 dialog;

    public boolean firstTalk;

    // 它的值为true时标记重发消息
    public boolean reSendMessage;

    public SendMessageResultEvent(RetCode retCode, Source source, Message2 message, Dialog2 dialog, boolean firstTalk, boolean reSendMessage) {
        this.retCode = retCode;
        this.source = source;
        this.message = message;
        this.dialog = dialog;
        this.firstTalk = firstTalk;
        this.reSendMessage = reSendMessage;
    }

    @Override
    public String toString() {
        // The labels differ from the field names (mMessage, mDialog, isFirstTalk,
        // mIsReSendMessage), so log readers must match on these labels.
        return "SendMessageResultEvent{" +
                "retCode=" + retCode +
                ", source=" + source +
                ", mMessage=" + message +
                ", mDialog=" + dialog +
                ", isFirstTalk=" + firstTalk +
                ", mIsReSendMessage=" + reSendMessage +
                '}';
    }
}
