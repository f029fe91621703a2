/*
 * Configuration response extending BaseResponse with URL strings, flags and numbers, a nested
 * AppRecommend, and a ServerCommand whose timestamps and ImMsgId carry server-issued instructions.
 * Every field has only a getter, so values enter through serialization or reflection and this
 * class reads but never changes them.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class KftConfig extends BaseResponse implements Serializable {

    private AppRecommend apprecommend;
    private String buy_housenews;
    private String calculator_url;
    private String closereminder;
    private ServerCommand command;
    /**
     * int with no unit stated here; it reads 0 when unset, which any caller using it as a delay
     * has to handle.
     */
    private int im_msg_refresh_interval;
    private String life_deals_url;
    private String plus;
    private String qcoindeadline;
    private String sf_url;
    /**
     * Primitive int, 0 when unset, unlike the String fields beside it, which are null when unset.
     */
    private int signup_type;
    private String splash_gts;
    private String wxarticle_url;

    public AppRecommend getApprecommend() {
        return apprecommend;
    }

    public String getBuy_housenews() {
        return buy_housenews;
    }

    public String getCalculator_url() {
        return calculator_url;
    }

    public String getClosereminder() {
        return closereminder;
    }

    public ServerCommand getCommand() {
        return command;
    }

    public int getIm_msg_refresh_interval() {
        return im_msg_refresh_interval;
    }

    public String getLife_deals_url() {
        return life_deals_url;
    }

    public String getPlus() {
        return plus;
    }

    public String getQcoindeadline() {
        return qcoindeadline;
    }

    public String getSf_url() {
        return sf_url;
    }

    public int getSignup_type() {
        return signup_type;
    }

    public String getSplash_gts() {
        return splash_gts;
    }

    public String getWxarticle_url() {
        return wxarticle_url;
    }

    /**
     * 后台下发的指令：时间戳比本地记录新时执行
     */
    public static class ServerCommand implements Serializable {
        /**
         * reportdevinfo and clearcache are longs that are 0 until set, so a zero command is never
         * newer than a stored local value of 0 or more.
         */
        private long reportdevinfo;
        /**
         * directip is a String with no format check here.
         */
        private String directip;
        private long clearcache;
        private ImMsgId setImMsgId;

        public long getReportdevinfo() {
            return reportdevinfo;
        }

        public String getDirectip() {
            return directip;
        }

        public long getClearcache() {
            return clearcache;
        }

        public ImMsgId getSetImMsgId() {
            return setImMsgId;
        }
    }

    /**
     * 重置 IM 最后一条消息 id，version 变化时生效
     */
    public static class ImMsgId implements Serializable {
        /**
         * Both are Strings and null until set; no setter exists, so the pair can only arrive
         * filled.
         */
        private String version;
        private String msgid;

        public String getVersion() {
            return version;
        }

        public String getMsgid() {
            return msgid;
        }
    }
}
