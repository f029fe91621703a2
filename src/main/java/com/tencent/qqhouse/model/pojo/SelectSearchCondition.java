/*
 * Holds the currently chosen search conditions as a list. GetSelectData returns the stored list
 * itself, which is null until set, so changes callers make to it show through in this object.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 已选筛选条件列表
 */
public class SelectSearchCondition implements Serializable {

    /**
     * 序列化版本标识
     */
    private static final long serialVersionUID = -883048904630391286L;

    /**
     * 条件列表
     */
    private List<SearchCondition> selectData;

    /**
     * get条件列表
     *
     * @return 条件列表
     */
    public List<SearchCondition> getSelectData() {
        return selectData;
    }

    /**
     * set条件列表
     *
     * @param selectData 条件列表
     */
    public void setSelectData(List<SearchCondition> selectData) {
        this.selectData = selectData;
    }

}
