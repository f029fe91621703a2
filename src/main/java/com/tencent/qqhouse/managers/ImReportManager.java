/*
 * Turns the outcome of an IM-related HTTP request into an im_request_result custom event. It
 * starts from BossSDKManager's common properties, marked as a system action. It then maps the
 * request tag to a cgi name and adds the result code, login state, error text and foreground
 * state.
 */
package com.tencent.qqhouse.managers;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.network.base.HttpRequest;

import java.util.Properties;

/**
 * 上报Im请求结果
 * user_type表示用户是否已登录
 */
public class ImReportManager {

    public static void reportImRequestResult(HttpRequest request, boolean success, String errorMsg) {
        Properties properties = BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.SYSTEM);
        String cgiCode = "";
        // Requests whose tag is not one of these IM tags return here, and nothing is reported for
        // them.
        switch (request.getTag()) {
            case IM_GET_MESSAGE_LIST : cgiCode="imgetmsglist";break;
            case IM_SEND_MESSAGE : cgiCode="imsendmsg";break;
            case IM_SET_MESSAGE_READ : cgiCode="immsgsetread";break;
            case IM_CHECK_GROUP_STATE : cgiCode="checkIMGroupState";break;
            case IM_JOIN_GROUP :cgiCode="joingroup";break;
            case IM_QUIT_GROUP : cgiCode="quitGroup";break;
            case IM_GET_GROUP_INFO :cgiCode = "getGroupInfo";break;
            case IM_GROUP_SET_SILENT : cgiCode = "setSilent";break;
            case IM_SET_BLACK : cgiCode = "setBlack";break;
            default :return;
        }
        properties.setProperty("cgi_name", String.valueOf(cgiCode));
        // code is "0" on success and "1" on failure, and error_msg is added only on failure.
        properties.setProperty("code", success ? "0" : "1");
        // user_type is "1" when a user is cached in UserInfoCache and "0" otherwise.
        if (UserInfoCache.getInstance().getUserInfo() == null) {
            properties.setProperty("user_type", "0");
        } else {
            properties.setProperty("user_type", "1");
        }
        if (!success) {
            properties.setProperty("error_msg", errorMsg);
        }
        // foreground is "1" when AppManager's active count is zero and "2" otherwise.
        properties.setProperty("foreground", AppManager.getInstance().getActiveCount() == 0 ? "1" : "2");
        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "im_request_result", properties);
    }
}
