package com.tencent.odk.client.service.dispatch;

import android.content.Context;

import com.tencent.odk.OdkConfig;
import com.tencent.odk.client.service.event.AdditionEvent;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.TimeUtils;
import com.tencent.odk.client.utils.Uploader;

import org.json.JSONObject;

/**
 * 上报启动时本地缓存的记录数（每天一次，成功后由 CacheUploadCallback 记下时间）
 */
class ResendRecordsTask implements Runnable {
    final Context context;
    final long recordCount;

    ResendRecordsTask(Context context, long recordCount) {
        this.context = context;
        this.recordCount = recordCount;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObject = new JSONObject(new AdditionEvent(context).toJson());
            jsonObject.put("rn", recordCount);
            byte[] data = TimeUtils.toBytes("[" + jsonObject.toString() + "]");
            Uploader.upload(context, data, new CacheUploadCallback(context, OdkConfig.getStatReportUrl()));
        } catch (Throwable t) {
            Logger.error("resendRecords", t);
        }
    }
}
