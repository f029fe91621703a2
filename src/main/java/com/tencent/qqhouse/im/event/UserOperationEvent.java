/*
 * Event for session operations such as login, logout, city switch, sign-in and unread-count
 * success. An optional IMItem list can be attached after construction through setItems.
 */
package com.tencent.qqhouse.im.event;

import com.tencent.qqhouse.im.model.ui.IMItem;

import java.util.List;

public class UserOperationEvent extends BaseEvent {

    private OperationType operationType;

    private List<IMItem> items;

    public UserOperationEvent(OperationType operationType) {
        this.operationType = operationType;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    /**
     * Returns null unless setItems was called.
     */
    public List<IMItem> getItems() {
        return items;
    }

    public void setItems(List<IMItem> items) {
        this.items = items;
    }

    public static enum OperationType {
        Login(0),
        Logout(1),
        SwitchCity(2),
        SignInSuccess(3),
        GetUnReadNumSuccess(4);

        /**
         * The ids run from 0 to 4 in declaration order, but this enum exposes no getter for them.
         */
        private int id;

        OperationType(int id) {
            this.id = id;
        }
    }
}
