/*
 * Groups nearby facilities under one category name. getName goes through StringUtils.nullToEmpty.
 * getList creates an empty ArrayList of HouseSurroundPalace when none is set and returns the live
 * list, so callers can iterate without a null check.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HouseSurroundData implements Serializable {

    private static final long serialVersionUID = -8431697407347943276L;

    private String name;//配套所属大类
    private List<HouseSurroundPalace> list;//周边配套列表

    public String getName() {
        return StringUtils.nullToEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<HouseSurroundPalace> getList() {
        if (list == null) {
            list = new ArrayList<HouseSurroundPalace>();
        }
        return list;
    }

    public void setList(List<HouseSurroundPalace> list) {
        this.list = list;
    }
}
