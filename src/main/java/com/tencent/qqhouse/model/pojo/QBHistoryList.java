/*
 * Holds one page of Q-coin history on top of BaseResponse: the requested and returned counts, the
 * total, the page number and the record list. Only the total and page getters turn null into an
 * empty string. Reqnum, retnum and data come back exactly as set, possibly null.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Q币历史记录列表
 */
public class QBHistoryList extends BaseResponse implements Serializable {

    /**
     * 序列化标识
     */
    private static final long serialVersionUID = 4672978313848734661L;

    /**
     * 每次请求条数
     */
    private String reqnum;

    /**
     * 服务器返回条数
     */
    private String retnum;

    /**
     * 总条数
     */
    private String total;

    /**
     * 页码
     */
    private String page;

    /**
     * Q币历史记录信息
     */
    private List<QBHistory> data;

    /**
     * @return 每次请求条数
     */
    public String getReqnum() {
        // Returned raw, so this is null when the response lacked the value, unlike getTotal and
        // getPage.
        return reqnum;
    }

    /**
     * @param reqnum 每次请求条数
     */
    public void setReqnum(String reqnum) {
        this.reqnum = reqnum;
    }

    /**
     * @return 服务器返回条数
     */
    public String getRetnum() {
        return retnum;
    }

    /**
     * @param retnum 服务器返回条数
     */
    public void setRetnum(String retnum) {
        this.retnum = retnum;
    }

    /**
     * @return 总条数
     */
    public String getTotal() {
        return StringUtils.nullToEmpty(total);
    }

    /**
     * @param total 总条数
     */
    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * @return 页码
     */
    public String getPage() {
        return StringUtils.nullToEmpty(page);
    }

    /**
     * @param page 页码
     */
    public void setPage(String page) {
        this.page = page;
    }

    /**
     * @return Q币历史记录信息
     */
    public List<QBHistory> getData() {
        // There is no lazy creation here, so callers must check for null before iterating the
        // list.
        return data;
    }

    /**
     * @param data Q币历史记录信息
     */
    public void setData(List<QBHistory> data) {
        this.data = data;
    }

}
