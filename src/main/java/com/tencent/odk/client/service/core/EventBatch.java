/*
 * Ties one upload to the records it carried. The uploader calls onUploadResult, and the result is
 * forwarded to EventStore together with the same record list, so the store deletes or requeues
 * exactly those records.
 */
package com.tencent.odk.client.service.core;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.client.cache.EventRecord;
import com.tencent.odk.client.cache.EventStore;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.UploadCallback;

import java.util.List;

/**
 * 一次上报的事件记录。上报成功（200 且有应答内容）后记录交给 EventStore 删除，失败时恢复为待发送
 */
public class EventBatch implements UploadCallback {
    private final Context context;
    private final List<EventRecord> records;

    public EventBatch(Context context, List<EventRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public void onUploadResult(int statusCode, String response, Throwable error) {
        EventStore store = EventStore.getInstance(context);
        // A 200 with an empty or null body counts as a failure, as do connection errors, which
        // arrive with status -1.
        if (statusCode == 200 && !TextUtils.isEmpty(response)) {
            store.onBatchSent(records);
        } else {
            Logger.warn("send " + records.size() + " events failed, status " + statusCode + " " + response);
            store.onBatchFailed(records);
        }
    }
}
