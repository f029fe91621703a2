package com.tencent.oma.push.guid;

/**
 * 异步取 GUID 的回调
 */
public interface GuidCallBack {
    void onGuid(String guid);

    void onError(GuidSdkException e);
}
