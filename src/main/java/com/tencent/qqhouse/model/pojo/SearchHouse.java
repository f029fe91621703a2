/*
 * Holds one house found by a search: big_cover and fcover strings, a Bookmark array, address and
 * region fields, price text in several forms, lat and lng, two int flags, and strings such as
 * opendate, panoid, heading and pitch. Its methods are plain accessors that store and return
 * references without copying and without checks. Being Serializable, a whole result can be passed
 * between components.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;
import java.util.List;

public class SearchHouse implements Serializable {

    /**
     * big_cover and fcover are independent strings, and neither is derived from the other here.
     */
    private String big_cover;
    /**
     * The array is shared with whoever set it, so edits to its elements are seen by every holder.
     * It is null when absent.
     */
    private Bookmark[] bookmark;
    private String faddress;
    private String fcover;
    private String fid;
    private String fname;
    /**
     * fpricedisplaystr sits next to price_pre, price_unit and price_value, but this class never
     * builds any of them from the others. If they are set separately, they can disagree.
     */
    private String fpricedisplaystr;
    private String fregion;
    private String fsellstatus;
    private String faroundlowprice;
    private String faroundhighprice;
    /**
     * has_agent and hui are ints that start at 0, while every String field starts at null.
     */
    private int has_agent;
    private String heading;
    private int hui;
    /**
     * lat and lng stay as text. Parsing them into numbers, and handling null or bad values, is
     * left to the caller.
     */
    private String lat;
    private String lng;
    /**
     * No date format is enforced on opendate. It is stored as whatever string arrives.
     */
    private String opendate;
    /**
     * panoid, heading and pitch are also plain strings. Nothing here ties them together or checks
     * that they are set together.
     */
    private String panoid;
    private String pitch;
    private String price_pre;
    private String price_unit;
    private String price_value;
    private String wii;

    public String getBig_cover() {
        return big_cover;
    }

    public void setBig_cover(String big_cover) {
        this.big_cover = big_cover;
    }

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

    public String getFpricedisplaystr() {
        return fpricedisplaystr;
    }

    public void setFpricedisplaystr(String fpricedisplaystr) {
        this.fpricedisplaystr = fpricedisplaystr;
    }

    public String getFregion() {
        return fregion;
    }

    public void setFregion(String fregion) {
        this.fregion = fregion;
    }

    public String getFsellstatus() {
        return fsellstatus;
    }

    public void setFsellstatus(String fsellstatus) {
        this.fsellstatus = fsellstatus;
    }

    public int getHas_agent() {
        return has_agent;
    }

    public void setHas_agent(int has_agent) {
        this.has_agent = has_agent;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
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

    public String getOpendate() {
        return opendate;
    }

    public void setOpendate(String opendate) {
        this.opendate = opendate;
    }

    public String getPanoid() {
        return panoid;
    }

    public void setPanoid(String panoid) {
        this.panoid = panoid;
    }

    public String getPitch() {
        return pitch;
    }

    public void setPitch(String pitch) {
        this.pitch = pitch;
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

    public String getWii() {
        return wii;
    }

    public void setWii(String wii) {
        this.wii = wii;
    }

    public void setFaroundlowprice(String faroundlowprice) {
        this.faroundlowprice = faroundlowprice;
    }

    public void setFaroundhighprice(String faroundhighprice) {
        this.faroundhighprice = faroundhighprice;
    }
}
