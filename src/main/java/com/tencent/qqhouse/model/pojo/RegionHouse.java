package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class RegionHouse implements Serializable {

    private String flatitude;
    private String flongitude;
    private String fname;
    private String housecnt;

    public String getFlatitude() {
        return flatitude;
    }

    public void setFlatitude(String flatitude) {
        this.flatitude = flatitude;
    }

    public String getFlongitude() {
        return flongitude;
    }

    public void setFlongitude(String flongitude) {
        this.flongitude = flongitude;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getHousecnt() {
        return housecnt;
    }

    public void setHousecnt(String housecnt) {
        this.housecnt = housecnt;
    }
}
