/*
 * Pairs an int type and a URL with a NewsData entry, and creates an empty NewsData on first read
 * so getNews never returns null.
 */
package com.tencent.qqhouse.live.model.info;

import com.tencent.qqhouse.model.pojo.NewsData;

/**
 * 一个条目信息：类型、新闻数据和链接
 */
public class LiveItem {
    private int type;
    private NewsData news;
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public NewsData getNews() {
        // The new NewsData is stored in the field, so later calls and changes made through it
        // share one instance until setNews replaces it.
        if (news == null) {
            news = new NewsData();
        }
        return news;
    }

    public void setNews(NewsData news) {
        this.news = news;
    }
}
