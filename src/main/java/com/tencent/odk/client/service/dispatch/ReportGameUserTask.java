package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.GameUserInfo;
import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.service.event.MtaGameUserEvent;
import com.tencent.odk.client.utils.Logger;

/**
 * Sends a game user event only while enabled. Errors are logged and reported with code 8001 rather
 * than rethrown.
 */
class ReportGameUserTask implements Runnable {
    final EventDispatcher owner;
    final GameUserInfo gameUser;

    ReportGameUserTask(EventDispatcher owner, GameUserInfo gameUser) {
        this.owner = owner;
        this.gameUser = gameUser;
    }

    @Override
    public void run() {
        if(owner.enabled.get()){
            try {
                // A null or empty account is only logged and no event is sent.
                if (gameUser.getAccount() != null && gameUser.getAccount().length() > 0) {
                    MtaGameUserEvent event = new MtaGameUserEvent(EventDispatcher.appContext, gameUser);
                    String jsonData = event.toJson();

                    owner.sendEvent(jsonData);
                } else {
                    Logger.warn("The account of gameUser on StatService.reportGameUser() can not be null or empty!");
                }
            } catch (Throwable t) {
                Logger.error("reportGameUser", t);
                ErrorReporter.getInstance(EventDispatcher.appContext).report(t, 8001, "reportGameUser " + t.toString());
            }
        }
    }
}
