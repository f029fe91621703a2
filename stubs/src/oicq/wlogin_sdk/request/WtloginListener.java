// Stand-in for the QQ login SDK's result listener (oicq.wlogin_sdk.request.WtloginListener): the
// app overrides the results it waits for.
package oicq.wlogin_sdk.request;

import oicq.wlogin_sdk.tools.ErrMsg;

public class WtloginListener {

    public void onQuickLogin(String userAccount, WtloginHelper.QuickLoginParam quickLoginParam,
                             int ret, ErrMsg errMsg) {
    }

    public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid,
                                     int dwMainSigMap, long dwSubDstAppid, WUserSigInfo userSigInfo,
                                     int ret, ErrMsg errMsg) {
    }
}
