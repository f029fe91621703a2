/*
 * Mutable event that describes a click on the red dot of an IMItem entry in the message list,
 * filled in through setters. Unlike most events here it does not extend BaseEvent, so it has no
 * account check and no priority.
 */
package com.tencent.qqhouse.im.event;

import com.tencent.qqhouse.im.model.ui.IMItem;

/**
 * 消息列表中IMItem项中的红点被点击
 */

public class IMItemRedDotClickedEvent {

    /**
     * Each constant stores an id from 0 to 2 in declaration order, but this class exposes no
     * getter for it.
     */
    public static enum NumType {
        Normal(0),
        Add(1),
        Sub(2);

        private int id;

        NumType(int id) {
            this.id = id;
        }
    }

    public IMItem.ItemType getItemType() {
        return itemType;
    }

    public void setItemType(IMItem.ItemType itemType) {
        this.itemType = itemType;
    }

    /**
     * This and the other object fields stay null until their setter is called, so readers must
     * expect null when a sender skips a setter.
     */
    private IMItem.ItemType itemType;

    public NumType getNumType() {
        return numType;
    }

    public void setNumType(NumType numType) {
        this.numType = numType;
    }

    private NumType numType;

    /**
     * Defaults to 0 until setItemId is called.
     */
    private long itemId;

    //点击后,该红点是否继续显示
    private boolean redDotShown;

    private IMItem imItem;

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public boolean isRedDotShown() {
        return redDotShown;
    }

    public void setRedDotShown(boolean redDotShown) {
        this.redDotShown = redDotShown;
    }

    public IMItem getImItem() {
        return imItem;
    }

    public void setImItem(IMItem imItem) {
        this.imItem = imItem;
    }
}
