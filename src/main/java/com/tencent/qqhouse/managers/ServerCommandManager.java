/*
 * Applies the command block from the server config and exposes the direct-IP setting that results.
 * applyServerCommand first resets the direct-IP state. It then compares timestamps in the command
 * with values saved in ConfigCache to decide whether to report device info or clear the data
 * directory, each on a new thread. It may also rewrite the stored IM last message id and reload
 * messages. The device-info report retries through the HttpCallback methods, using the shared
 * reportRetryCount.
 */
package com.tencent.qqhouse.managers;

import android.text.TextUtils;

import com.tencent.qqhouse.c.ConfigCache;
import com.tencent.qqhouse.c.FeedbackPrefs;
import com.tencent.qqhouse.a.FilePaths;
import com.tencent.qqhouse.task.TaskRunner;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.prefs.ImPrefsStore;
import com.tencent.qqhouse.model.pojo.KftConfig;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.utils.FileIoUtil;
import com.tencent.qqhouse.utils.NetworkProxyUtil;

/**
 * 服务器指令管理器
 */
public class ServerCommandManager implements HttpCallback {

    /**
     * Both are overwritten on every applyServerCommand call, so they reflect only the latest
     * command.
     */
    private boolean directIpEnabled;
    private String directIp;
    /**
     * Retries left after a failed device-info report. It is set back to 2 after a success or once
     * retries run out, so one report sends at most 3 requests: the first send plus two retries.
     */
    private int reportRetryCount = 2;

    private ServerCommandManager() {
    }

    public static ServerCommandManager getInstance() {
        return ServerCommandHolder.INSTANCE;
    }

    /**
     * 解析服务器指令
     *
     * @param command 服务器指令
     */
    public void applyServerCommand(KftConfig.ServerCommand command) {

        // 重置状态
        directIpEnabled = false;
        directIp = "";

        // 是否需要上报基本信息到服务器
        long reportDevInfoTime = ConfigCache.getLong("cache_server_command_reportdevinfo_timestamp");
        // A newer timestamp triggers the action only when a timestamp was already stored. For
        // example, with 0 stored and 1000 in the command, 1000 is just saved and no report is
        // sent. Either way the new timestamp is saved, so the same command is not acted on twice.
        if (command.getReportdevinfo() > reportDevInfoTime) {
            if (reportDevInfoTime != 0) {
                TaskRunner.runInNewThread(new Runnable() {
                    @Override
                    public void run() {
                        reportDevInfo();
                    }
                });
            }
            ConfigCache.putLong("cache_server_command_reportdevinfo_timestamp", command.getReportdevinfo());
        }

        // 是否需要禁用Domain 解析
        boolean proxyEnabled = (NetworkProxyUtil.getProxyHost(AppManager.getInstance().getContext().getApplicationContext()) != null);
        // Direct IP is enabled only when the server sends a non-empty IP and the device has no
        // network proxy.
        if (!TextUtils.isEmpty(command.getDirectip()) && !proxyEnabled) {
            directIpEnabled = true;
            directIp = command.getDirectip();
        }

        // 是否需要清除缓存
        long clearCacheTime = ConfigCache.getLong("cache_server_command_clearcache_timestamp");
        // Same first-seen rule as the device-info timestamp: the data directory is deleted only
        // when an earlier timestamp was stored.
        if (command.getClearcache() > clearCacheTime) {
            if (clearCacheTime != 0) {
                TaskRunner.runInNewThread(new Runnable() {
                    @Override
                    public void run() {
                        FileIoUtil.deleteDirectory(FilePaths.dataDir);
                    }
                });
            }
            ConfigCache.putLong("cache_server_command_clearcache_timestamp", command.getClearcache());
        }

        // 处理获取im消息指令
        if (command.getSetImMsgId() != null && !TextUtils.isEmpty(IMService.ImSession.userId)
                && !ImPrefsStore.getLastIdByUsername(IMService.ImSession.userId).equals("0")) {
            // Applies only with a set-message-id command, a logged-in IM user and a stored last id
            // other than "0". Each new version is handled once: it saves the version, overwrites
            // the user's last message id and reloads the message list from the network.
            if (!ConfigCache.getString("cache_server_command_setimmsgid_version").equals(command.getSetImMsgId().getVersion())) {
                ConfigCache.putString("cache_server_command_setimmsgid_version", command.getSetImMsgId().getVersion());
                ImPrefsStore.saveLastIdByUsername(IMService.ImSession.userId, command.getSetImMsgId().getMsgid());
                ImManager.getInstance().getMessageTaskManager().loadMessageListFromNet();
            }
        }

    }

    /**
     * 是否禁用Domain解析
     */
    public boolean isDirectIpEnabled() {
        return directIpEnabled;
    }

    /**
     * 禁用Domain解析情况下，需要使用的Ip
     */
    public String getDirectIp() {
        return directIp;
    }

    /**
     * 上报设备基本信息
     */
    private void reportDevInfo() {
        // Responses come back to this instance, whose callbacks handle the retry count.
        RequestSender.send(HouseRequestBuilder.buildReportDevInfoRequest(FeedbackPrefs.getReportParams()), this);
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object rsp) {

        HttpTagDispatch.HttpTag tag = request.getTag();

        // Only REPORT_DEV_INFO responses are handled here; other tags are ignored.
        if (HttpTagDispatch.HttpTag.REPORT_DEV_INFO.equals(tag)) {
            //成功重置循环
            reportRetryCount = 2;
            return;
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errCode, String errMsg) {

        HttpTagDispatch.HttpTag tag = request.getTag();

        if (HttpTagDispatch.HttpTag.REPORT_DEV_INFO.equals(tag)) {
            //尝试几次
            if (reportRetryCount > 0) {
                reportDevInfo();
                reportRetryCount--;
            } else {
                reportRetryCount = 2;
            }
            return;
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
    }

    private static class ServerCommandHolder {
        private static ServerCommandManager INSTANCE = new ServerCommandManager();
    }

}
