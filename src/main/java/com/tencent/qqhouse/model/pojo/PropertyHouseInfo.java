package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 楼盘信息
 */
public class PropertyHouseInfo implements Serializable {
    /**
     * 序列化标识
     */
    private static final long serialVersionUID = 3038675578596828138L;

    /**
     * 楼盘ID
     */
    private String fid;
    /**
     * 楼盘名称
     */
    private String fname;
    /**
     * 楼盘地址
     */
    private String faddress;
    /**
     * 楼盘封面
     */
    private String fcover;

    /**
     * 楼盘区域
     */
    private String fregion;
    /**
     * 楼盘价格前缀
     */
    private String price_pre;
    /**
     * 楼盘价格
     */
    private String price_value;
    /**
     * 楼盘价格单位
     */
    private String price_unit;
    /**
     * 是否含有经纪人数据
     */
    private int has_agent;
    /**
     * 楼盘大图
     */
    private String wii;
    /**
     * 楼盘书签
     */
    private List<String> bookmark;

    /**
     * get楼盘ID
     *
     * @return fid 楼盘ID
     */
    public String getFid() {
        // Every String getter here returns the field through StringUtils.nullToEmpty, while
        // setters store the value unchanged, null included.
        return StringUtils.nullToEmpty(fid);
    }

    /**
     * set楼盘ID
     *
     * @param fid 楼盘ID
     */
    public void setFid(String fid) {
        this.fid = fid;
    }

    /**
     * get楼盘名称
     *
     * @return fname 楼盘名称
     */
    public String getFname() {
        return StringUtils.nullToEmpty(fname);
    }

    /**
     * set楼盘名称
     *
     * @param fname 楼盘名称
     */
    public void setFname(String fname) {
        this.fname = fname;
    }

    /**
     * get楼盘地址
     *
     * @return faddress 楼盘地址
     */
    public String getFaddress() {
        return StringUtils.nullToEmpty(faddress);
    }

    /**
     * set楼盘地址
     *
     * @param faddress 楼盘地址
     */
    public void setFaddress(String faddress) {
        this.faddress = faddress;
    }

    /**
     * get楼盘封面
     *
     * @return fcover 楼盘封面
     */
    public String getFcover() {
        return StringUtils.nullToEmpty(fcover);
    }

    /**
     * set楼盘封面
     *
     * @param fcover 楼盘封面
     */
    public void setFcover(String fcover) {
        this.fcover = fcover;
    }

    /**
     * get楼盘价格前缀
     *
     * @return price_pre 楼盘价格前缀
     */
    public String getPrice_pre() {
        return StringUtils.nullToEmpty(price_pre);
    }

    /**
     * set楼盘价格前缀
     *
     * @param price_pre 楼盘价格前缀
     */
    public void setPrice_pre(String price_pre) {
        this.price_pre = price_pre;
    }

    /**
     * get楼盘价格
     *
     * @return price_value 楼盘价格
     */
    public String getPrice_value() {
        // The price value is text, separate from its prefix and unit; parse it before any
        // arithmetic.
        return StringUtils.nullToEmpty(price_value);
    }

    /**
     * set楼盘价格
     *
     * @param price_value 楼盘价格
     */
    public void setPrice_value(String price_value) {
        this.price_value = price_value;
    }

    /**
     * get楼盘价格单位
     *
     * @return price_unit 楼盘价格单位
     */
    public String getPrice_unit() {
        return StringUtils.nullToEmpty(price_unit);
    }

    /**
     * set楼盘价格单位
     *
     * @param price_unit 楼盘价格单位
     */
    public void setPrice_unit(String price_unit) {
        this.price_unit = price_unit;
    }

    /**
     * get是否含有经纪人数据
     *
     * @return has_agent 是否含有经纪人数据
     */
    public int getHas_agent() {
        // Flag kept as an int; defaults to 0 when never set.
        return has_agent;
    }

    /**
     * set是否含有经纪人数据
     *
     * @param has_agent 是否含有经纪人数据
     */
    public void setHas_agent(int has_agent) {
        this.has_agent = has_agent;
    }

    /**
     * get楼盘大图
     *
     * @return wii 楼盘大图
     */
    public String getWii() {
        return StringUtils.nullToEmpty(wii);
    }

    /**
     * set楼盘大图
     *
     * @param wii 楼盘大图
     */
    public void setWii(String wii) {
        this.wii = wii;
    }

    /**
     * get楼盘书签
     *
     * @return bookmark 楼盘书签
     */
    public List<String> getBookmark() {
        // Created and stored on first read. This never returns null, and entries added to the
        // result stay on the object.
        if (null == bookmark) {
            bookmark = new ArrayList<String>();
        }
        return bookmark;
    }

    /**
     * set楼盘书签
     *
     * @param bookmark 楼盘书签
     */
    public void setBookmark(List<String> bookmark) {
        // Null is allowed; the next getBookmark replaces it with a new empty list.
        this.bookmark = bookmark;
    }

    public String getFregion() {
        // Region text, with the same null handling as the other String getters.
        return StringUtils.nullToEmpty(fregion);
    }

    public void setFregion(String fregion) {
        this.fregion = fregion;
    }

}
