// Stand-in for the QQ login SDK's "last login" record (oicq.wlogin_sdk.request.WloginLastLoginInfo).
package oicq.wlogin_sdk.request;

public class WloginLastLoginInfo {

    public String mAccount;
    public long mUin;

    public WloginLastLoginInfo(String account, long uin) {
        mAccount = account;
        mUin = uin;
    }
}
