/*
 * Holds one saved house entry with six string fields and a nested GetFavorHouseWii. The string
 * getters pass each field through StringUtils.nullToEmpty instead of returning it raw, while
 * getWii creates its object on first read.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

public class GetFavorHouse extends BaseResponse implements Serializable {

    private static final long serialVersionUID = -7700442112266748330L;

    /**
     * 所属商圈
     */
    private String businessname;

    private String cover;

    /**
     * 楼盘ID
     */
    private String id;

    /**
     * 楼盘名称
     */
    private String name;

    /**
     * 楼盘均价
     */
    private String price;

    /**
     * 电话
     */
    private String tel;

    private GetFavorHouseWii wii;

    public String getBusinessname() {
        // Every string getter here applies the same StringUtils.nullToEmpty call, so changing one
        // getter's handling makes it behave unlike the others.
        return StringUtils.nullToEmpty(businessname);
    }

    public void setBusinessname(String businessname) {
        this.businessname = businessname;
    }

    public String getCover() {
        return StringUtils.nullToEmpty(cover);
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getId() {
        return StringUtils.nullToEmpty(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return StringUtils.nullToEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return StringUtils.nullToEmpty(price);
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTel() {
        return StringUtils.nullToEmpty(tel);
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * Creates and stores a fresh GetFavorHouseWii when the field is null, so it never returns
     * null; after setWii(null) the next call builds a new empty object, and later calls return
     * that same stored instance.
     */
    public GetFavorHouseWii getWii() {
        if (wii == null) {
            wii = new GetFavorHouseWii();
        }
        return wii;
    }

    public void setWii(GetFavorHouseWii wii) {
        this.wii = wii;
    }

}
