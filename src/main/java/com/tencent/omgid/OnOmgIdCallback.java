package com.tencent.omgid;

/**
 * 获取后台数据监听
 */
public interface OnOmgIdCallback {
    /**
     * 回调获取到的id
     *
     * @param status 状态码
     * @param omgid  omgid
     * @param al     other id
     */
    void dispatch(int status, String omgid, String al);
}
