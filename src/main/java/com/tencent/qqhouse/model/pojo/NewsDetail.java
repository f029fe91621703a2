/*
 * Holds one news article as a response object: its body as an array of NewsContent pieces, plus
 * source, surl, time and title strings. It extends BaseResponse and is Serializable, so whole
 * instances can be passed along. Its getters and setters store and return references as given,
 * with no copying and no checks.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class NewsDetail extends BaseResponse implements Serializable {

    /**
     * Kept in the order it was set, and null until set.
     */
    private NewsContent[] content;
    private String source;
    private String surl;
    private String time;
    private String title;

    public NewsContent[] getContent() {
        return content;
    }

    public void setContent(NewsContent[] content) {
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSurl() {
        return surl;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
