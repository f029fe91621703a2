/*
 * Serializable holder for one ad entry: a URL, start and end values kept as raw strings, and an
 * array of city ids. The setters store the references they are given and the getters return those
 * same references, so the array is shared with callers.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

/**
 * 广告数据
 */
public class HouseAdData implements Serializable {

    private static final long serialVersionUID = -9148464320032830256L;
    private String[] cityids;

    private String end;

    private String start;

    private String url;

    public String[] getCityids() {
        return cityids;
    }

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    public String getUrl() {
        return url;
    }

    public void setCityids(String[] cityids) {
        this.cityids = cityids;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
