/*
 * Plain holder for one ItemState, set in the constructor. It does not extend BaseEvent, so it has
 * no account check.
 */
package com.tencent.qqhouse.im.event;

import com.tencent.qqhouse.im.model.ui.ItemState;

public class UiModelHolder {

    private ItemState uiItem;


    public UiModelHolder(ItemState uiItem) {
        this.uiItem = uiItem;
    }

    public ItemState getUiItem() {
        return uiItem;
    }
}
