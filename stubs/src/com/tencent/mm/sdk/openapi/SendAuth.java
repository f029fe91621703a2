// Stand-in for the old WeChat open SDK's sign-in response (com.tencent.mm.sdk.openapi.SendAuth),
// whose fields model.pojo.WXUserInfo copies.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Resp {
        public int errCode;
        public String errStr;
        public String token;
        public int expireDate;
        public String resultUrl;
        public String state;
        public String userName;
        public String transaction;
    }
}
