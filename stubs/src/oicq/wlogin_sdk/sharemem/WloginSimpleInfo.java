// Stand-in for the QQ login SDK's basic user info (oicq.wlogin_sdk.sharemem.WloginSimpleInfo),
// filled by WtloginHelper.GetBasicUserInfo from the signed-in account.
package oicq.wlogin_sdk.sharemem;

public class WloginSimpleInfo {

    public long _uin;
    public byte[] _nick = new byte[0];
    public byte[] _img_url = new byte[0];
}
