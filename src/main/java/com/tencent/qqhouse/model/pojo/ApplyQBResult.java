/*
 * Pairs the BaseResponse fields with a nested InnerData of three string values. getData returns
 * the stored object as is, so callers must check for null when no payload was set.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class ApplyQBResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -822524292104936917L;

    private InnerData data;

    public InnerData getData() {
        return data;
    }

    public void setData(InnerData data) {
        this.data = data;
    }

    /**
     * All three fields are kept as strings, so any numeric use needs parsing by the caller.
     */
    public static class InnerData implements Serializable {

        private static final long serialVersionUID = 6653114552510109843L;

        private String totalqcoin;

        /**
         * Spelled as it stands in its getter and setter; renaming the field would drop its value
         * when older serialized objects are read back.
         */
        private String avaliable;

        private String bindmobile;

        public String getTotalqcoin() {
            return totalqcoin;
        }

        public void setTotalqcoin(String totalqcoin) {
            this.totalqcoin = totalqcoin;
        }

        public String getAvaliable() {
            return avaliable;
        }

        public void setAvaliable(String avaliable) {
            this.avaliable = avaliable;
        }

        public String getBindmobile() {
            return bindmobile;
        }

        public void setBindmobile(String bindmobile) {
            this.bindmobile = bindmobile;
        }
    }
}
