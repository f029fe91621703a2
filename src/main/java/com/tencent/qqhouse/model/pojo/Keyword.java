package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

/**
 * 关键字搜索下拉列表的关键字
 */
public class Keyword implements Serializable {

    /**
     * 序列化标识
     */
    private static final long serialVersionUID = 1562523347608087352L;

    /**
     * 楼盘Id
     */
    private String houseId;

    /**
     * 楼盘名称
     */
    private String houseName;

    /**
     * 楼盘链接
     */
    private String houseUrl;

    /**
     * 楼盘类型
     */
    private String houseType;

    /**
     * 楼盘套数
     */
    private String houseCount;

    /**
     * 是否为历史关键字,默认不是
     */
    private boolean isHistoryKeyword = false;

    /**
     * 获取楼盘Id
     *
     * @return 楼盘Id
     */
    public String getHouseId() {
        // Reads through StringUtils.nullToEmpty while the setter stores null as given, so for a
        // null input the field and the getter result can differ.
        return StringUtils.nullToEmpty(houseId);
    }

    /**
     * 设置楼盘Id
     *
     * @param houseId 楼盘Id
     */
    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    /**
     * 获取楼盘名称
     *
     * @return 楼盘名称
     */
    public String getHouseName() {
        return StringUtils.nullToEmpty(houseName);
    }

    /**
     * 设置楼盘名称
     *
     * @param houseName 楼盘名称
     */
    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    /**
     * 获取楼盘链接
     *
     * @return 楼盘链接
     */
    public String getHouseUrl() {
        return StringUtils.nullToEmpty(houseUrl);
    }

    /**
     * 设置楼盘链接
     *
     * @param houseUrl 楼盘链接
     */
    public void setHouseUrl(String houseUrl) {
        this.houseUrl = houseUrl;
    }

    /**
     * 获取楼盘类型
     *
     * @return 楼盘类型
     */
    public String getHouseType() {
        return StringUtils.nullToEmpty(houseType);
    }

    /**
     * 设置楼盘类型
     *
     * @param houseType 楼盘类型
     */
    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    /**
     * 获取楼盘套数
     *
     * @return 楼盘套数
     */
    public String getHouseCount() {
        // The count is kept as a string, as received; parse it before doing arithmetic.
        return StringUtils.nullToEmpty(houseCount);
    }

    /**
     * 设置楼盘套数
     *
     * @param houseCount 楼盘套数
     */
    public void setHouseCount(String houseCount) {
        this.houseCount = houseCount;
    }

    /**
     * 判断关键字是否为历史记录
     *
     * @return 是否为历史记录
     */
    public boolean isHistoryKeyword() {
        // False unless setIsHistoryKeyword(true) is called. The field initialiser sets the
        // default, not a constructor.
        return isHistoryKeyword;
    }

    /**
     * 设置关键字是否为历史记录
     *
     * @param isHistoryKeyword 是否为历史记录
     */
    public void setIsHistoryKeyword(boolean isHistoryKeyword) {
        // The setter carries the "Is" prefix while the getter is isHistoryKeyword, so the pair
        // does not follow the usual setX/isX naming.
        this.isHistoryKeyword = isHistoryKeyword;
    }
}
