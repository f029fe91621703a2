/*
 * Shared head of the server response models: result code, message and status, with plain getters
 * and setters. Subclasses inherit these fields.
 */
package com.tencent.qqhouse.model;

import java.io.Serializable;

/**
 * 接口返回数据的公共部分：retcode 为 0 表示成功，retmsg 为提示信息，status 为 102 表示登录态过期
 */
public class BaseResponse implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = -3360813580385117265L;

    private int retcode;
    private String retmsg;
    private int status;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public void setRetmsg(String retmsg) {
        this.retmsg = retmsg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
