package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.utils.Logger;
import com.tencent.omgid.env.OmgIdHolder;

/**
 * 加载设备ID：取 OMGID SDK 当前的 omg id 和 biz id，尚未获取到时保持为空，下次再取
 */
class FetchDeviceIdTask implements Runnable {
    final EventDispatcher owner;

    FetchDeviceIdTask(EventDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        OmgIdHolder holder = OmgIdHolder.instance;
        if (holder != null && holder.omgIdEntry != null) {
            owner.deviceId = holder.omgIdEntry.getId();
            owner.sessionId = holder.otherIdEntry != null ? holder.otherIdEntry.getId() : "";
            Logger.debug("device id loaded " + owner.deviceId);
        }
    }
}
