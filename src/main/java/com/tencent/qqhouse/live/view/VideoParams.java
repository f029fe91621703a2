/*
 * Serializable holder of video playback settings: the ids, a live flag, a title, ad and
 * recommendation switches, and display counts stored as strings. The nested builder writes
 * straight into one instance and returns that instance from build(). Callers then read the
 * settings through getters. Only vid has a public setter once the object is built.
 */
package com.tencent.qqhouse.live.view;

import android.text.TextUtils;

import com.tencent.qqhouse.utils.DebugConfig;
import com.tencent.qqhouse.utils.Logger;

import java.io.Serializable;

public class VideoParams implements Serializable {

    // vid与cid不能同时为空
    String cid; // 专辑ID
    String vid;

    String pid; // 频道ID

    /**
     * Defaults to off, and the builder offers no setter for it.
     */
    boolean allowDanmu = false;

    boolean isLive;

    String title;
    boolean allowRecommend = false;
    /**
     * Defaults to on, so ads stay enabled unless the caller passes false to setAdOn.
     */
    boolean isAdOn = true;

    // 自定义数据
    String matchInfo; // 比赛信息
    /**
     * These counts are kept as strings and are only read through getters here; nothing in the
     * builder fills them, so they stay null unless assigned elsewhere in the package.
     */
    String zanCount;

    String commentCount;

    String playCount;
     String totalTime;

    String pvCount;

    public static class VideoParamsBuilder {

        /**
         * The builder owns a single instance and each setter returns this, so calls chain. Calling
         * build twice returns the same object, and a setter called after build still changes it.
         */
        VideoParams params;

        public VideoParamsBuilder() {
            params = new VideoParams();
        }

        public VideoParams build() {

            // Falls back to a fresh default instance if the field was cleared, so build never
            // returns null.
            if (params == null) {
                // build异常
                params = new VideoParams();
            }

            // Logs when vid is non-empty or cid is empty. For example, vid "" with cid "c1" logs
            // nothing, while vid "v1" always logs.
            if (!TextUtils.isEmpty(params.vid) || TextUtils.isEmpty(params.cid)) {

                Logger.log("VideoParams", "Vid = " + params.vid + "  Cid = " + params.cid);
            }

            return params;
        }

        /**
         * Stores the value as given, including null, unlike VideoParams.setVid, which maps empty
         * input to "".
         */
        public VideoParamsBuilder setVid2(String inVid) {
            params.vid = inVid;
            return this;
        }

        public VideoParamsBuilder setCid(String inCid) {
            params.cid = inCid;
            return this;
        }

        public VideoParamsBuilder setPid(String inPid) {
            params.pid = inPid;
            return this;
        }

        public VideoParamsBuilder setLive(boolean isLive) {
            params.isLive = isLive;
            return this;
        }

        public VideoParamsBuilder setTitle(String inTitle) {
            params.title = inTitle;
            return this;
        }

        public VideoParamsBuilder setAdOn(boolean isAdOn) {
            params.isAdOn = isAdOn;
            return this;
        }

        public VideoParamsBuilder setBasicInfo(String vid, String cid, boolean isLive, String title) {
            setVid2(vid).setCid(cid).setLive(isLive).setTitle(title);
            return this;
        }

        public VideoParamsBuilder setAllowRecommend(boolean isOn) {
            if (DebugConfig.isDebug()) {
            }

            params.allowRecommend = isOn;

            return this;
        }

    }

    public boolean getIsAdOn() {
        return isAdOn;
    }

    public boolean getIsLive() {
        return isLive;
    }

    public String getVid() {
        return vid;
    }

    public String getCid() {
        return cid;
    }

    public String getPid() {
        return pid;
    }

    public String getTitle() {
        return title;
    }

    public String getPvCount() {
        return pvCount;
    }

    public String getZanCount() {
        return zanCount;
    }

    /**
     * 获取弹幕是否开启
     */
    public boolean getAllowDanmu() {
        return allowDanmu;
    }

    public boolean getAllowRecommend() {
        return allowRecommend;
    }

    /**
     * vid为空时的修正
     */
    public void setVid(String inVid) {

        // Null and empty input are both stored as "", so getVid returns "" rather than null after
        // this call.
        vid = TextUtils.isEmpty(inVid) ? "" : inVid;
    }


    public String getPlayCount() {
        return playCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    /**
     * A fixed id keeps serialized instances readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 3053106894879590548L;

    public String getTotalTime() {
        return totalTime;
    }
}
