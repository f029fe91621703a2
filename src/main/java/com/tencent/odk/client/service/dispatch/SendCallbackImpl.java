package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.cache.EventStore;

class SendCallbackImpl implements SendCallback {
    final EventDispatcher owner;

    SendCallbackImpl(EventDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public void onSendSuccess() {
        EventStore eventStore = EventStore.getInstance(EventDispatcher.appContext);
        eventStore.clearSentRecords();
    }
}
