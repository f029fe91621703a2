package com.tencent.odk.client.service.dispatch;

import android.content.Context;

import com.tencent.odk.client.cache.EventStore;
import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.repository.CommonInfoRepository;
import com.tencent.odk.client.repository.vo.UserInfo2;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.TimeUtils;

/**
 * 工作线程中的初始化：打开配置、更新用户记录、打开事件缓存，完成后启用各统计任务
 */
class InitTask implements Runnable {
    final EventDispatcher owner;

    InitTask(EventDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            Context context = EventDispatcher.appContext;
            owner.prefs = context.getSharedPreferences("odk_prefs", Context.MODE_PRIVATE);

            // 用户类型：1 新用户（首日），2 老用户，3 版本升级（当日）
            String appVersion = String.valueOf(CommonInfoRepository.getAppVersion(context));
            long now = System.currentTimeMillis();
            UserInfo2 user = owner.queryUser();
            if (user == null) {
                owner.insertUser(new UserInfo2(CommonInfoRepository.getMachineId(context), 1, appVersion, now));
            } else if (!appVersion.equals(user.getAppVersion())) {
                owner.updateUser(new UserInfo2(user.getUid(), 3, appVersion, now));
            } else if (user.getUserType() != 2 && !TimeUtils.isExpired(user.getTimestamp())) {
                owner.updateUser(new UserInfo2(user.getUid(), 2, appVersion, user.getTimestamp()));
            }

            EventStore.getInstance(context).setSendCallback(owner.sendCallback);
            owner.enabled.set(true);
            Logger.info("odk init ok");
        } catch (Throwable t) {
            Logger.error("odk init", t);
            ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 1001, "InitTask " + t.toString());
        }
    }
}
