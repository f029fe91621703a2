/*
 * Response model for the sign-in page bulletin. It holds the common BaseResponse fields and one
 * data object, which groups the latest prize, the running activity and the sign-in flag.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class ActivityBulletin extends BaseResponse implements Serializable {

    /**
     * This is null when the response carried no data, and getData returns it unchanged.
     */
    private InternData data;

    public InternData getData() {
        return data;
    }

    public void setData(InternData data) {
        this.data = data;
    }

    /**
     * 签到页公告：最近中奖、进行中的活动，signinstatus 为 1 表示今天已签到
     */
    public static class InternData implements Serializable {
        private Latestprize latestprize;
        private Activity activity;
        private int signinstatus;

        public Latestprize getLatestprize() {
            return latestprize;
        }

        public Activity getActivity() {
            return activity;
        }

        public int getSigninstatus() {
            return signinstatus;
        }
    }

    /**
     * Latest prize entry: an int status as sent by the server and a display text.
     */
    public static class Latestprize implements Serializable {
        private int status;
        private String info;

        public int getStatus() {
            return status;
        }

        public String getInfo() {
            return info;
        }
    }

    /**
     * The running activity is reduced to a single info string.
     */
    public static class Activity implements Serializable {
        private String info;

        public String getInfo() {
            return info;
        }
    }
}
