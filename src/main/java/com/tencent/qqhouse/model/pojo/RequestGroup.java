/*
 * Holds one listing entry: a Bookmark array, two ints (has_agent and hui), and string fields from
 * faddress through wii. Every method is a plain getter or setter that stores and returns
 * references as given, with no validation. The class is Serializable, so whole entries can be
 * passed between components.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class RequestGroup implements Serializable {

    /**
     * The getter returns the same array object that was set, so a caller that edits its elements
     * edits this entry too. It is null until set.
     */
    private Bookmark[] bookmark;
    private String faddress;
    private String fcover;
    private String fid;
    private String fname;
    private String fprice;
    private String fregion;
    /**
     * has_agent and hui are ints and start at 0. The String fields start at null instead.
     */
    private int has_agent;
    private String hid;
    private int hui;
    /**
     * lat and lng are strings. Code that computes a position from them must parse them itself and
     * must handle null or malformed text.
     */
    private String lat;
    private String lng;
    /**
     * The price arrives as three separate strings (price_pre, price_unit and price_value) next to
     * fprice. Nothing here combines them or checks that they agree.
     */
    private String price_pre;
    private String price_unit;
    private String price_value;
    private String sellstatus;
    private String wii;

    public Bookmark[] getBookmark() {
        return bookmark;
    }

    public void setBookmark(Bookmark[] bookmark) {
        this.bookmark = bookmark;
    }

    public String getFaddress() {
        return faddress;
    }

    public void setFaddress(String faddress) {
        this.faddress = faddress;
    }

    public String getFcover() {
        return fcover;
    }

    public void setFcover(String fcover) {
        this.fcover = fcover;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getFprice() {
        return fprice;
    }

    public void setFprice(String fprice) {
        this.fprice = fprice;
    }

    public String getFregion() {
        return fregion;
    }

    public void setFregion(String fregion) {
        this.fregion = fregion;
    }

    public int getHas_agent() {
        return has_agent;
    }

    public void setHas_agent(int has_agent) {
        this.has_agent = has_agent;
    }

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public int getHui() {
        return hui;
    }

    public void setHui(int hui) {
        this.hui = hui;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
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

    public String getSellstatus() {
        return sellstatus;
    }

    public void setSellstatus(String sellstatus) {
        this.sellstatus = sellstatus;
    }

    public String getWii() {
        return wii;
    }

    public void setWii(String wii) {
        this.wii = wii;
    }
}
