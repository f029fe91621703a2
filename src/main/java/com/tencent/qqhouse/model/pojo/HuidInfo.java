/*
 * Response carrying a huid and an IMUserNet inside its InnerData. getData creates and keeps an
 * empty InnerData when none is set, but getImInfo returns its field raw and may be null.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.im.model.net.IMUserNet;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

public class HuidInfo extends BaseResponse implements Serializable {
    private static final long serialVersionUID = 4165005378657397269L;

    private InnerData data;

    public InnerData getData() {
        if (data == null) {
            data = new InnerData();
        }
        return data;
    }

    public void setData(InnerData data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so every InnerData holds a hidden reference to an enclosing
     * HuidInfo, and the new InnerData() in getData binds it to this. Serializing an InnerData also
     * writes that enclosing HuidInfo.
     */
    public class InnerData implements Serializable {
        private static final long serialVersionUID = 4662101433996868459L;

        private String huid;
        private IMUserNet imInfo;

        public String getHuid() {
            return StringUtils.nullToEmpty(huid);
        }

        public void setHuid(String huid) {
            this.huid = huid;
        }

        public IMUserNet getImInfo() {
            return imInfo;
        }

        public void setImInfo(IMUserNet imInfo) {
            this.imInfo = imInfo;
        }

    }
}
