package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索楼盘列表
 */
public class SearchHouseList extends BaseResponse implements Serializable {
    /**
     * 序列化标识
     */
    private static final long serialVersionUID = 7595933618812260666L;

    /**
     * 总条数
     */
    private String total;

    /**
     * 页码
     */
    private int page;

    /**
     * 每页楼盘数
     */
    private int rn;

    /**
     * 楼盘信息数组
     */
    private SearchHouse[] data;

    /**
     * 查询关键字提示新楼盘
     */
    private List<SearchHouse> bigdatasuggest;

    /**
     * 获取总条数
     *
     * @return 总条数
     */
    public String getTotal() {
        // total is a string while page and rn are ints; parse it before comparing with them.
        return StringUtils.nullToEmpty(total);
    }

    /**
     * 设置总条数
     *
     * @param total 总条数
     */
    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * 页码
     *
     * @return 页码
     */
    public int getPage() {
        // Defaults to 0 when never set.
        return page;
    }

    /**
     * 设置页码
     *
     * @param page 页码
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * 获取每页楼盘数
     *
     * @return 每页楼盘数
     */
    public int getRn() {
        return rn;
    }

    /**
     * 设置每页楼盘数
     *
     * @param rn 每页楼盘数
     */
    public void setRn(int rn) {
        this.rn = rn;
    }

    /**
     * 获取楼盘信息
     *
     * @return 楼盘信息
     */
    public SearchHouse[] getData() {
        // May be null, unlike getBigdatasuggest, which never returns null.
        return data;
    }

    /**
     * 设置楼盘信息
     *
     * @param data 楼盘信息
     */
    public void setData(SearchHouse[] data) {
        this.data = data;
    }


    /**
     * 获得查询楼盘提示
     *
     * @return 关键字提示
     */
    public List<SearchHouse> getBigdatasuggest() {
        // Created and stored on first read, so this never returns null and additions persist.
        if (null == bigdatasuggest) {
            bigdatasuggest = new ArrayList<SearchHouse>();
        }
        return bigdatasuggest;
    }

    /**
     * 设置楼盘关键字提示
     *
     * @param bigDataSuggest 楼盘关键字提示
     */
    public void setBigdatasuggest(List<SearchHouse> bigDataSuggest) {
        this.bigdatasuggest = bigDataSuggest;
    }

}
