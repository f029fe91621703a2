/*
 * Result event for fetching IMItems. It holds a RetCode, the item list and a timestamp, kept in
 * public fields and also exposed through getters.
 */
package com.tencent.qqhouse.im.event;

import com.tencent.qqhouse.im.event.enums.RetCode;
import com.tencent.qqhouse.im.model.ui.IMItem;

import java.util.List;

/**
 * 获取IMItem的结果事件,
 */

public class ItemListResultEvent extends BaseEvent {

    public RetCode retCode;

    public List<IMItem> items;

    public long timestamp;

    public ItemListResultEvent(RetCode retCode, List<IMItem> items, long timestamp) {
        this.items = items;
        this.retCode = retCode;
        this.timestamp = timestamp;
    }

    public RetCode getRetCode() {
        return retCode;
    }

    public List<IMItem> getItems() {
        return items;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
