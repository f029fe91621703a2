/*
 * Event that carries one Dialog2 in a public field and nothing else.
 */
package com.tencent.qqhouse.im.event;

import com.tencent.qqhouse.im.database.Dialog2;

public class DialogEvent extends BaseEvent {

    public Dialog2 dialog;

    public DialogEvent(Dialog2 dialog) {
        this.dialog = dialog;
    }
}
