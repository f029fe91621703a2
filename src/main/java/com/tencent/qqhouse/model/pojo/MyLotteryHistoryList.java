/*
 * Response whose InnerData carries an int total and a list of MyLotteryHistory entries, both
 * getter-only.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class MyLotteryHistoryList extends BaseResponse implements Serializable {

    private InnerData data;

    public InnerData getData() {
        return data;
    }

    public void setData(InnerData data) {
        this.data = data;
    }

    public static class InnerData implements Serializable {
        private int total;
        /**
         * Null until filled, unlike HouseMessage's list, which starts empty; check for null before
         * iterating.
         */
        private List<MyLotteryHistory> list;

        public int getTotal() {
            return total;
        }

        public List<MyLotteryHistory> getList() {
            return list;
        }
    }
}
