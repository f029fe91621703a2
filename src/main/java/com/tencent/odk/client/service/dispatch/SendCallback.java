package com.tencent.odk.client.service.dispatch;

/**
 * 事件批次上报成功的回调，由 InitTask 交给 EventStore
 */
public interface SendCallback {
    void onSendSuccess();
}
