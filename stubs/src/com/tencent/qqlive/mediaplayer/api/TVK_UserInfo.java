// Stand-in for the TVK player's viewer sign-in info (com.tencent.qqlive.mediaplayer.api.TVK_UserInfo).
package com.tencent.qqlive.mediaplayer.api;

public class TVK_UserInfo {

    public enum LOGINTYPE {
        LOGIN_QQ, LOGIN_WX, OTHERS
    }

    private LOGINTYPE logintype = LOGINTYPE.OTHERS;
    private String uin = "";
    private String loginCookie = "";

    public void setLogintype(LOGINTYPE logintype) {
        this.logintype = logintype;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
    }

    @Override
    public String toString() {
        return logintype + " uin=" + uin + (loginCookie.length() > 0 ? " (cookie)" : "");
    }
}
