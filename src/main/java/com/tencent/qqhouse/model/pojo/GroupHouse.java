/*
 * A house record with a string id, a name, an address, a region, a cover and tags. It also holds a
 * sell status, coordinates, a price split into prefix, value and unit, a new price, a high/low
 * surrounding price pair, and the panoid, heading and pitch strings. Every field is private, and
 * all but newprice have setters.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class GroupHouse implements Serializable {

    private String address;
    /**
     * The tag array is returned without copying and is null when absent.
     */
    private Bookmark[] bookmark;
    /**
     * faroundhighprice and faroundlowprice are separate strings, and nothing here checks that the
     * low one is below the high one.
     */
    private String faroundhighprice;
    private String faroundlowprice;
    private String fcover;
    private String heading;
    /**
     * This model names its key id, not fid or hid as the other house models do, so code shared
     * across them has to map the field by name.
     */
    private String id;
    private String lat;
    private String lng;
    private String name;
    /**
     * newprice has a getter but no setter, so this class never assigns it.
     */
    private String newprice;
    /**
     * panoid, heading and pitch are all kept as strings, so any numeric use needs parsing.
     */
    private String panoid;
    private String pitch;
    private String price_pre;
    private String price_unit;
    private String price_value;
    private String region;
    private String sellstatus;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Bookmark[] getBookmark() {
        return bookmark;
    }

    public void setBookmark(Bookmark[] bookmark) {
        this.bookmark = bookmark;
    }

    public String getFaroundhighprice() {
        return faroundhighprice;
    }

    public void setFaroundhighprice(String faroundhighprice) {
        this.faroundhighprice = faroundhighprice;
    }

    public String getFaroundlowprice() {
        return faroundlowprice;
    }

    public void setFaroundlowprice(String faroundlowprice) {
        this.faroundlowprice = faroundlowprice;
    }

    public String getFcover() {
        return fcover;
    }

    public void setFcover(String fcover) {
        this.fcover = fcover;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNewprice() {
        return newprice;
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

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSellstatus() {
        return sellstatus;
    }

    public void setSellstatus(String sellstatus) {
        this.sellstatus = sellstatus;
    }
}
