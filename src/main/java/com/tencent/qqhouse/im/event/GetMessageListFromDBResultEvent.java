/*
 * Result event for loading messages from the database. It carries a RetCode, a load type, the
 * loaded Message2 list, whether every message has been loaded, and the Dialog2 the messages belong
 * to. All fields are public and set in a constructor.
 */
package com.tencent.qqhouse.im.event;

import android.support.annotation.IntRange;

import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.event.enums.RetCode;

import java.util.List;

/**
 * 从数据库中获取消息的反馈,增加了dialog对象
 */
public class GetMessageListFromDBResultEvent extends BaseEvent {

    public RetCode retCode;

    /**
     * Annotated to the range 0 to 3, which lint checks at call sites; nothing in this class
     * rejects other values at runtime.
     */
    @IntRange(from = 0, to = 3)
    public int type;

    public List<Message2> messages;

    public boolean allLoaded;

    public Dialog2 dialog;

    public GetMessageListFromDBResultEvent(RetCode retCode, int type,
                                           List<Message2> messages, boolean allLoaded,
                                           Dialog2 dialog) {

        this.retCode = retCode;
        this.type = type;
        this.messages = messages;
        this.allLoaded = allLoaded;
        this.dialog = dialog;
    }

    /**
     * This constructor leaves allLoaded at its default false, so a sender using it reports that
     * more messages remain.
     */
    public GetMessageListFromDBResultEvent(RetCode retCode, int type, List<Message2> messages, Dialog2 dialog) {
        this.type = type;
        this.retCode = retCode;
        this.messages = messages;
        this.dialog = dialog;
    }

    @Override
    public String toString() {
        // allLoaded is printed under the label isAll, so log searches must use that label.
        return "GetMessageListFromDBResultEvent{" +
                "type=" + type +
                ", retCode=" + retCode +
                ", messages=" + messages +
                ", isAll=" + allLoaded +
                ", dialog=" + dialog +
                '}';
    }
}
