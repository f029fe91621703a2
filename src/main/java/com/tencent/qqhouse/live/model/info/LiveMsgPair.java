/*
 * Groups a head and a tail LiveMsgItem with an int count; the head is fixed at construction, while
 * the tail and count can be changed later.
 */
package com.tencent.qqhouse.live.model.info;

import com.tencent.qqhouse.live.model.net.LiveHostMsg;

/**
 * 评论中的一对头尾评论
 */
public class LiveMsgPair {

    private LiveHostMsg.LiveMsgItem head;
    private LiveHostMsg.LiveMsgItem tail;
    /**
     * The constructor does not set this, so it stays 0 until setCount is called.
     */
    private int count;

    public LiveMsgPair(LiveHostMsg.LiveMsgItem head, LiveHostMsg.LiveMsgItem tail) {
        this.head = head;
        this.tail = tail;
    }

    public LiveHostMsg.LiveMsgItem getHead() {
        return head;
    }

    public LiveHostMsg.LiveMsgItem getTail() {
        return tail;
    }

    public void setTail(LiveHostMsg.LiveMsgItem tail) {
        this.tail = tail;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
