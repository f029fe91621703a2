// Stand-in for the WeChat open SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();

    public abstract boolean checkArgs();
}
