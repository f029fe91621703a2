/*
 * Serializable response holder with a code, a message and a nested object carrying an IP string.
 * getCode and getMsg pass their fields through StringUtils.nullToEmpty, while getData and the
 * nested getIp return their fields directly.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

public class IpAddressInfo implements Serializable {

    private static final long serialVersionUID = -7362507216511268134L;
    private String code;
    private InnerData data;
    private String msg;

    public String getCode() {
        return StringUtils.nullToEmpty(code);
    }

    public InnerData getData() {
        return data;
    }

    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(InnerData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * As a non-static inner class, each InnerData instance keeps a reference to an enclosing
     * IpAddressInfo and cannot be created without one.
     */
    public class InnerData implements Serializable {

        private static final long serialVersionUID = -5538138524840843089L;
        private String ip;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }
    }

}
