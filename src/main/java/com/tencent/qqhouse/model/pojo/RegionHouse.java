/*
 * One region entry with flatitude, flongitude, fname and housecnt, all kept as strings. Only fname
 * has a setter, so the other three are read-only from code.
 */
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

    public String getFlongitude() {
        return flongitude;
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
}
