/*
 * Holds a list of related properties plus a total, and HouseInfo uses it for both its same-price
 * and surrounding sections. The list getter creates an empty ArrayList when the field is null and
 * returns the live list. Callers can iterate without a null check, and additions go straight into
 * this object. Each entry is a static nested InnerData whose text fields pass through
 * StringUtils.nullToEmpty on read.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HouseInfoHouseList implements Serializable {
    private static final long serialVersionUID = -7902143502027988912L;

    /**
     * Text set independently of list, so getTotal can differ from getList().size(); nothing here
     * keeps the two in step.
     */
    private String total;
    private List<InnerData> list;

    public String getTotal() {
        return StringUtils.nullToEmpty(total);
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<InnerData> getList() {
        if (list == null) {
            list = new ArrayList<InnerData>();
        }
        return list;
    }

    public void setList(List<InnerData> list) {
        this.list = list;
    }

    /**
     * Static nested, so entries are created and serialized without an enclosing
     * HouseInfoHouseList. The price is kept as three separate text fields, price_pre, price_value
     * and price_unit, with no combined form here.
     */
    public static class InnerData implements Serializable{
        private static final long serialVersionUID = 374720961222449176L;
        private String fid;
        private String fcover;
        private String fname;
        private String faddress;
        private String fregion;
        /**
         * getBookmark returns the live list, creating and keeping an empty ArrayList when none is
         * set.
         */
        private List<String> bookmark;
        private String price_pre;
        private String price_value;
        private String price_unit;
        /**
         * A plain int, so an entry whose value was never set reads as 0, the same as an explicit
         * 0.
         */
        private int has_agent;//是否有经纪人
        /**
         * A String here, unlike HouseInfo's wii field, which holds a HouseInfoWii object.
         */
        private String wii;
        public String getFid() {
            return StringUtils.nullToEmpty(fid);
        }
        public void setFid(String fid) {
            this.fid = fid;
        }
        public String getFcover() {
            return StringUtils.nullToEmpty(fcover);
        }
        public void setFcover(String fcover) {
            this.fcover = fcover;
        }
        public String getFname() {
            return StringUtils.nullToEmpty(fname);
        }
        public void setFname(String fname) {
            this.fname = fname;
        }
        public String getFaddress() {
            return StringUtils.nullToEmpty(faddress);
        }
        public void setFaddress(String faddress) {
            this.faddress = faddress;
        }
        public String getFregion() {
            return StringUtils.nullToEmpty(fregion);
        }
        public void setFregion(String fregion) {
            this.fregion = fregion;
        }
        public List<String> getBookmark() {
            if (bookmark == null) {
                bookmark = new ArrayList<String>();
            }
            return bookmark;
        }
        public void setBookmark(List<String> bookmark) {
            this.bookmark = bookmark;
        }
        public String getPrice_pre() {
            return StringUtils.nullToEmpty(price_pre);
        }
        public void setPrice_pre(String price_pre) {
            this.price_pre = price_pre;
        }
        public String getPrice_value() {
            return StringUtils.nullToEmpty(price_value);
        }
        public void setPrice_value(String price_value) {
            this.price_value = price_value;
        }
        public String getPrice_unit() {
            return StringUtils.nullToEmpty(price_unit);
        }
        public void setPrice_unit(String price_unit) {
            this.price_unit = price_unit;
        }
        public int getHas_agent() {
            return has_agent;
        }
        public void setHas_agent(int has_agent) {
            this.has_agent = has_agent;
        }
        public String getWii() {
            return StringUtils.nullToEmpty(wii);
        }
        public void setWii(String wii) {
            this.wii = wii;
        }
        
        
    }
}
