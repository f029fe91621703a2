/*
 * Holds one sign-up group entry as plain strings plus a list of GroupHouse items, with one getter
 * and setter pair per field and no logic linking them. It is Serializable, so whole instances can
 * be written out and read back. Only info, region and sellphone are read through
 * StringUtils.nullToEmpty; every other getter returns the stored value as is, null included.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class SignUpGroup implements Serializable {

    /**
     * Fixed so that serialized instances keep matching this class; changing it makes Java reject
     * previously written forms on deserialization.
     */
    private static final long serialVersionUID = -7528015792503056394L;

    private String alias;

    private String time;

    private String place;

    private String deadtime;

    private String signednum;

    private String info;

    /**
     * Stored and returned by reference, so setHouses keeps the caller's list and getHouses hands
     * out that same list.
     */
    private List<GroupHouse> houses;

    private String fid;

    private String kftid;

    private String rid;

    private String name;

    private String region;

    private String sellphone;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getKftid() {
        return kftid;
    }

    public void setKftid(String kftid) {
        this.kftid = kftid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getDeadtime() {
        return deadtime;
    }

    public void setDeadtime(String deadtime) {
        this.deadtime = deadtime;
    }

    public String getSignednum() {
        return signednum;
    }

    public void setSignednum(String signednum) {
        this.signednum = signednum;
    }

    public List<GroupHouse> getHouses() {
        return houses;
    }

    public void setHouses(List<GroupHouse> houses) {
        this.houses = houses;
    }

    /**
     * The only three getters here that pass the value through nullToEmpty before returning it.
     */
    public String getInfo() {
        return StringUtils.nullToEmpty(info);
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getRegion() {
        return StringUtils.nullToEmpty(region);
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSellphone() {
        return StringUtils.nullToEmpty(sellphone);
    }

    public void setSellphone(String sellphone) {
        this.sellphone = sellphone;
    }
}
