/*
 * Event carrying a list of string ids next to a list of IMItems. The constructor stores both list
 * references as given and does not pair them or compare their sizes.
 */
package com.tencent.qqhouse.im.event;

import com.tencent.qqhouse.im.model.ui.IMItem;

import java.util.List;

/**
 * 将items的ids和items分别传递
 */

public class ItemsAndIdsEvent extends BaseEvent {

    public List<String> ids;
    public List<IMItem> items;

    public ItemsAndIdsEvent(List<String> ids, List<IMItem> items) {
        this.ids = ids;
        this.items = items;
    }
}
