/*
 * A discounted house: name, address, cover, phone, the discount text with its end time, and the
 * price split into prefix, value and unit. All are plain fields with getters, and all but
 * discountendtime have setters.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class DiscountHouse implements Serializable {

    private String address;
    private String cover;
    private String discount;
    /**
     * discountendtime has a getter but no setter and stays a string, and its format is not
     * checked.
     */
    private String discountendtime;
    /**
     * hid is an int here, while CollectHouse keeps hid as a string. Comparing ids across these
     * models needs a conversion.
     */
    private int hid;
    private String name;
    private String price_pre;
    private String price_unit;
    private String price_value;
    /**
     * The phone number is stored as given, with no formatting or validation.
     */
    private String tel;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountendtime() {
        return discountendtime;
    }

    public int getHid() {
        return hid;
    }

    public void setHid(int hid) {
        this.hid = hid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice_pre() {
        return price_pre;
    }

    public void setPrice_pre(String price_pre) {
        this.price_pre = price_pre;
    }

    public String getPrice_unit() {
        return price_unit;
    }

    public void setPrice_unit(String price_unit) {
        this.price_unit = price_unit;
    }

    public String getPrice_value() {
        return price_value;
    }

    public void setPrice_value(String price_value) {
        this.price_value = price_value;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
