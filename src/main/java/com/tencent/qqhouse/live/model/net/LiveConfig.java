/*
 * Response model for a live room's configuration: a BaseResponse wrapping InnerData, which holds
 * identifiers, texts, image addresses, counts, a latest message id, a polling time and a
 * NewsData.LiveInfo. getData creates and keeps an empty InnerData when none is set, so callers can
 * chain getData().getTitle() without a null check. String getters pass their values through
 * StringUtils.nullToEmpty, and int fields read as 0 when never set.
 */
package com.tencent.qqhouse.live.model.net;

import com.tencent.qqhouse.listener.NoProguard;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.utils.StringUtils;

public class LiveConfig extends BaseResponse implements NoProguard {
    private InnerData data;

    public InnerData getData() {
        // The created InnerData is kept in the field, so values set on it afterwards persist and
        // every later getData call returns that same object.
        if (data == null) {
            data = new InnerData();
        }
        return data;
    }

    public void setData(InnerData data) {
        this.data = data;
    }

    /**
     * Holds the configuration values; because the counts and polling time are plain ints, a value
     * that was never set cannot be told apart from an explicit 0.
     */
    public static class InnerData implements NoProguard {
        private String id;
        private String type;
        private String title;
        private String summary;
        private String thumbnail;
        private String groupthumbnail;
        private int commentcount;
        private int imagecount;
        private String commentid;
        private String source;
        private String surl;
        private String banner;
        private String lastestmsgid;
        /**
         * Reads as 0 when never set, so any code that uses it as a delay or divisor has to handle
         * 0 itself.
         */
        private int pollingtime;
        private NewsData.LiveInfo liveinfo;

        public String getId() {
            return StringUtils.nullToEmpty(id);
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return StringUtils.nullToEmpty(type);
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return StringUtils.nullToEmpty(title);
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return StringUtils.nullToEmpty(summary);
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getThumbnail() {
            return StringUtils.nullToEmpty(thumbnail);
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getGroupthumbnail() {
            return StringUtils.nullToEmpty(groupthumbnail);
        }

        public void setGroupthumbnail(String groupthumbnail) {
            this.groupthumbnail = groupthumbnail;
        }

        public int getCommentcount() {
            return commentcount;
        }

        public void setCommentcount(int commentcount) {
            this.commentcount = commentcount;
        }

        public int getImagecount() {
            return imagecount;
        }

        public void setImagecount(int imagecount) {
            this.imagecount = imagecount;
        }

        public String getCommentid() {
            return StringUtils.nullToEmpty(commentid);
        }

        public void setCommentid(String commentid) {
            this.commentid = commentid;
        }

        public String getSource() {
            return StringUtils.nullToEmpty(source);
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getSurl() {
            return StringUtils.nullToEmpty(surl);
        }

        public void setSurl(String surl) {
            this.surl = surl;
        }

        public String getBanner() {
            return StringUtils.nullToEmpty(banner);
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public String getLastestmsgid() {
            return StringUtils.nullToEmpty(lastestmsgid);
        }

        public void setLastestmsgid(String lastestmsgid) {
            this.lastestmsgid = lastestmsgid;
        }

        public int getPollingtime() {
            return pollingtime;
        }

        public void setPollingtime(int pollingtime) {
            this.pollingtime = pollingtime;
        }

        /**
         * Unlike getData, the fallback here is not stored: while liveinfo is null, each call
         * returns a new LiveInfo, so changes made to it are lost and two calls give two different
         * objects. Call setLiveinfo to keep an instance.
         */
        public NewsData.LiveInfo getLiveinfo() {
            if (liveinfo == null) {
                return new NewsData.LiveInfo();
            } else {
                return liveinfo;
            }
        }

        public void setLiveinfo(NewsData.LiveInfo liveinfo) {
            this.liveinfo = liveinfo;
        }
    }
}
