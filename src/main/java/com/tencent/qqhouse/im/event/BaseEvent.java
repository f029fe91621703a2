/*
 * Base for account-scoped events. A subscriber calls isForCurrentAccount, which accepts an event
 * with no account id, or with one equal to the session user id.
 */
package com.tencent.qqhouse.im.event;

import android.text.TextUtils;

import com.tencent.qqhouse.im.IMService;

/**
 * 基类事件
 */

public abstract class BaseEvent {

    private String accountId;


    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public boolean isForCurrentAccount() {
        return TextUtils.isEmpty(accountId) || accountId.equals(IMService.ImSession.userId);
    }

    /**
     * Public and 0 by default; in this document only SearchHouseEvent assigns it.
     */
    public int priority;
}
