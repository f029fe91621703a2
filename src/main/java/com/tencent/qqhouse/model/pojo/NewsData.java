/*
 * Serializable news entry holding counts, ids, URLs, text and timing as plain fields, plus a
 * nested LiveInfo for live items. Almost every field has a getter and setter; isOm and the
 * LiveInfo fields other than roseid are getter-only, so this class's methods cannot change them.
 * LiveInfo itself is read through getLiveinfo and can be replaced with setLiveinfo.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class NewsData implements Serializable {

    /**
     * commentcount and imagecount are ints starting at 0, so an unset count reads as zero rather
     * than as missing.
     */
    private int commentcount;
    private String commentid;
    private String groupthumbnail;
    private String id;
    private int imagecount;
    /**
     * Getter only, so isOm is set solely by serialization or reflection and is null otherwise.
     */
    private String isOm;
    /**
     * No initializer, so getLiveinfo returns null for any entry where it was not set; check before
     * reading its fields.
     */
    private LiveInfo liveinfo;
    private String pageurl;
    /**
     * long starting at 0, changed only through setRedDotCount among this class's methods.
     */
    private long redDotCount;
    private String section_name;
    private String source;
    private String summary;
    private String surl;
    private String thumbnail;
    private String title;
    private String type;
    /**
     * updateTime is a String, so its format is neither checked nor parsed here.
     */
    private String updateTime;

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }

    public String getCommentid() {
        return commentid;
    }

    public void setCommentid(String commentid) {
        this.commentid = commentid;
    }

    public String getGroupthumbnail() {
        return groupthumbnail;
    }

    public void setGroupthumbnail(String groupthumbnail) {
        this.groupthumbnail = groupthumbnail;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getImagecount() {
        return imagecount;
    }

    public void setImagecount(int imagecount) {
        this.imagecount = imagecount;
    }

    public String getIsOm() {
        return isOm;
    }

    public LiveInfo getLiveinfo() {
        return liveinfo;
    }

    public void setLiveinfo(LiveInfo liveinfo) {
        this.liveinfo = liveinfo;
    }

    public String getPageurl() {
        return pageurl;
    }

    public void setPageurl(String pageurl) {
        this.pageurl = pageurl;
    }

    public long getRedDotCount() {
        return redDotCount;
    }

    public void setRedDotCount(long redDotCount) {
        this.redDotCount = redDotCount;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSurl() {
        return surl;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 直播资讯的直播信息
     */
    public static class LiveInfo implements Serializable {
        /**
         * livetype is an int, 0 until set, so an unset value cannot be told apart from a real 0.
         */
        private int livetype;
        /**
         * roseid is the only LiveInfo field with a setter, so it alone can be changed through this
         * class after the object is built.
         */
        private String roseid;
        private String videoid;
        /**
         * stime is a long with no unit stated here; it reads 0 when unset.
         */
        private long stime;
        private String videostatus;
        private String videotid;

        public int getLivetype() {
            return livetype;
        }

        public String getRoseid() {
            return roseid;
        }

        public void setRoseid(String roseid) {
            this.roseid = roseid;
        }

        public String getVideoid() {
            return videoid;
        }

        public long getStime() {
            return stime;
        }

        public String getVideostatus() {
            return videostatus;
        }

        public String getVideotid() {
            return videotid;
        }
    }
}
