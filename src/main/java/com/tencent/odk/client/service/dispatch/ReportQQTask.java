package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.repository.CommonInfoRepository;
import com.tencent.odk.client.service.event.AdditionEvent;
import com.tencent.odk.client.utils.Logger;

/**
 * 保存 QQ 号，之后的事件都带上它，并上报一个带 QQ 号的补充事件
 */
class ReportQQTask implements Runnable {
    final EventDispatcher owner;
    final String qq;

    ReportQQTask(EventDispatcher owner, String qq) {
        this.owner = owner;
        this.qq = qq;
    }

    @Override
    public void run() {
        if (owner.enabled.get()) {
            try {
                CommonInfoRepository.setQqNumber(EventDispatcher.appContext, qq);
                owner.sendEvent(new AdditionEvent(EventDispatcher.appContext).toJson());
            } catch (Throwable t) {
                Logger.error("reportQQ", t);
                ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "reportQQ " + t.toString());
            }
        }
    }
}
