/*
 * Serializable news item of three strings, summary, title and url, each with a plain getter and
 * setter and no checks; all start null.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class HouseInfoNews implements Serializable {

    private String summary;
    private String title;
    private String url;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
