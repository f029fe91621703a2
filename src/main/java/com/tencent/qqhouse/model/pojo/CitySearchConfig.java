/*
 * Adds a list of SearchCondition entries and an int flag to the BaseResponse fields; both getters
 * return the stored values unchanged.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class CitySearchConfig extends BaseResponse implements Serializable {

    private static final long serialVersionUID = -6819550016025947081L;
    /**
     * 搜索条件
     */
    private List<SearchCondition> cityconf;

    /**
     * A primitive int, so it reads 0 until setValid is called.
     */
    private int valid;

    public List<SearchCondition> getCityconf() {
        return cityconf;
    }

    public void setCityconf(List<SearchCondition> cityconf) {
        this.cityconf = cityconf;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

}
