/*
 * Response carrying one page of viewing-offer houses. It wraps a GetFavorData that holds the house
 * list and the total.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class GetFavorHouseList extends BaseResponse implements Serializable {

    private GetFavorData data;

    public GetFavorData getData() {
        return data;
    }

    public void setData(GetFavorData data) {
        this.data = data;
    }

    /**
     * 看房优惠楼盘一页：total 为总数
     */
    public static class GetFavorData implements Serializable {
        /**
         * Both fields have getters only. list is null when the server sent none, and the getter
         * returns it unchanged.
         */
        private int total;
        private List<GetFavorHouse> list;

        public int getTotal() {
            return total;
        }

        public List<GetFavorHouse> getList() {
            return list;
        }
    }
}
