/*
 * Holds one group entry: string details, two int flags and a list of GroupHouse entries. Only fid,
 * region, info and sellphone go through StringUtils.nullToEmpty in their getters; the other string
 * getters return the raw field, which may be null. getHouses creates its list on first read, so
 * callers can add to it directly.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group implements Serializable {
    private static final long serialVersionUID = -3616514395194079770L;
    
    private String fid;
    
    private String kftid;
    
    private String rid;
    
    private String time;
    
    private String name;
    
    private String alias;
    
    private String place;
    
    private String deadtime;
    
    private String signednum;
    
    /**
     * Left null until setHouses or getHouses runs; getHouses fills it with an empty ArrayList.
     */
    private List<GroupHouse> houses;
    
    private String kftsignupendtime;
    
    private String region;
    
    private String info;
    
    /**
     * A primitive int, so it reads 0 when never set; nothing here limits its range.
     */
    private int signupstatus;
    
    /**
     * 报名是否已经结束
     */
    private int signuptimeend;
    
    private String sellphone;

    /**
     * Uses StringUtils.nullToEmpty, unlike kftid, rid, time, name, alias, place, deadtime,
     * signednum and kftsignupendtime, whose getters return the field unchanged.
     */
    public String getFid() {
        return StringUtils.nullToEmpty(fid);
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    /**
     * Returns the raw field, so callers must handle null here.
     */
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

    /**
     * Creates and stores an empty ArrayList when the field is null, so the result is never null;
     * items added to it stay in this Group because the same list is returned each time.
     */
    public List<GroupHouse> getHouses() {
        if (houses == null) {
            houses = new ArrayList<GroupHouse>();
        }
        return houses;
    }

    /**
     * Stores the given list itself, so later changes made through the caller's reference show up
     * here; passing null makes the next getHouses start a new empty list.
     */
    public void setHouses(List<GroupHouse> houses) {
        this.houses = houses;
    }

    public String getKftsignupendtime() {
        return kftsignupendtime;
    }

    public void setKftsignupendtime(String kftsignupendtime) {
        this.kftsignupendtime = kftsignupendtime;
    }

    public String getRegion() {
        return StringUtils.nullToEmpty(region);
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getInfo() {
        return StringUtils.nullToEmpty(info);
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getSignupstatus() {
        return signupstatus;
    }

    public void setSignupstatus(int signupstatus) {
        this.signupstatus = signupstatus;
    }

    public int getSignuptimeend() {
        return signuptimeend;
    }

    public void setSignuptimeend(int signuptimeend) {
        this.signuptimeend = signuptimeend;
    }

    public String getSellphone() {
        return StringUtils.nullToEmpty(sellphone);
    }

    public void setSellphone(String sellphone) {
        this.sellphone = sellphone;
    }
    
    
    
}
