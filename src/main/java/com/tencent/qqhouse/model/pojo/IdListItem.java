/*
 * Groups news items under one section name. getSection goes through StringUtils.nullToEmpty.
 * getNewslist creates an empty ArrayList of NewsData when the field is null and returns the live
 * list, so items added through it stay in this object.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IdListItem implements Serializable {
    private static final long serialVersionUID = 439317840226563390L;

    private String section;//楼盘资讯分类
    private List<NewsData> newslist;//相应分类的资讯列表

    public String getSection() {
        return StringUtils.nullToEmpty(section);
    }

    public void setSection(String section) {
        this.section = section;
    }

    public List<NewsData> getNewslist() {
        if (newslist == null) {
            newslist = new ArrayList<NewsData>();
        }
        return newslist;
    }

    public void setNewslist(List<NewsData> newslist) {
        this.newslist = newslist;
    }

}
