/*
 * Event carrying one IMItem, set in the constructor and read through getImItem.
 */
package com.tencent.qqhouse.im.event;

import com.tencent.qqhouse.im.model.ui.IMItem;

public class SingleIMItemEvent extends BaseEvent {
    private IMItem imItem;


    public SingleIMItemEvent(IMItem imItem) {
        this.imItem = imItem;
    }

    public IMItem getImItem() {
        return imItem;
    }

}
