/*
 * Response that adds an InnerData whose smartbox is an array of Keyword.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class KeywordList extends BaseResponse implements Serializable {

    private InnerData data;

    public InnerData getData() {
        return data;
    }

    public void setData(InnerData data) {
        this.data = data;
    }

    public static class InnerData implements Serializable {
        /**
         * Getter only and no initializer, so it is null until filled; getSmartbox returns the
         * array itself, not a copy.
         */
        private Keyword[] smartbox;

        public Keyword[] getSmartbox() {
            return smartbox;
        }
    }
}
