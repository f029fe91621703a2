/*
 * Carries the latest-news response as one InnerData holding two lists, list and live. Each getter
 * creates an empty object or ArrayList the first time it finds null and stores it, so callers
 * never get null. Callers may also add to the returned list, since it is the stored one.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.listener.NoProguard;
import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 楼盘最新动态
 */
public class News extends BaseResponse implements Serializable {
    /**
     * 序列化标识
     */
    private static final long serialVersionUID = 2340499678816833976L;

    /**
     * 最新动态内容
     */
    private InnerData data;

    public InnerData getData() {
        if (null == data) {
            data = new InnerData();
        }
        return data;
    }

    public void setData(InnerData data) {
        this.data = data;
    }

    public static class InnerData implements NoProguard {
        List<NewsData> list;
        List<NewsData> live;

        public List<NewsData> getList() {
            if (null == list) {
                list = new ArrayList<NewsData>();
            }
            return list;
        }

        public void setList(List<NewsData> list) {
            this.list = list;
        }

        /**
         * Same lazy creation as getList, kept separately for the live entries.
         */
        public List<NewsData> getLive() {
            if (null == live) {
                live = new ArrayList<NewsData>();
            }
            return live;
        }

        public void setLive(List<NewsData> live) {
            this.live = live;
        }

    }
}
