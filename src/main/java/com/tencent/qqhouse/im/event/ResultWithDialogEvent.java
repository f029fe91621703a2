/*
 * Result event that pairs a RetCode with a Dialog2 and an int count, all stored as given in public
 * fields.
 */
package com.tencent.qqhouse.im.event;

import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.event.enums.RetCode;

/**
 * 保存了对话框信息的结果事件
 */

public class ResultWithDialogEvent extends BaseEvent {

    public RetCode retCode;

    public Dialog2 dialog;

    public int count;

    public ResultWithDialogEvent(RetCode retCode, Dialog2 dialog, int count) {
        this.retCode = retCode;
        this.dialog = dialog;
        this.count = count;
    }
}
