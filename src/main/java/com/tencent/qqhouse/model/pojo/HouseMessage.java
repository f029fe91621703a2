/*
 * Response wrapper whose data holds one page of messages: InnerData carries the page number, a
 * total and a list of HouseMessageItemInfo, and each item may point to an InnerHouseInfo for its
 * house. Items expose setters for title, time, read, click_status and redDotCount, so local state
 * such as read marks can be changed on received objects, while their other fields and every
 * InnerHouseInfo field have only getters.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 楼盘动态消息列表（act=getmessagelist，按楼盘）
 */
public class HouseMessage extends BaseResponse implements Serializable {

    /**
     * No initializer and no setter, so getData returns null until the object is filled by
     * serialization or reflection.
     */
    private InnerData data;

    public InnerData getData() {
        return data;
    }

    public static class InnerData implements Serializable {
        private int page;
        private int total;
        /**
         * Starts as an empty ArrayList, so a freshly built InnerData yields an empty list, not
         * null; page and total start at 0.
         */
        private List<HouseMessageItemInfo> list = new ArrayList<HouseMessageItemInfo>();

        public int getPage() {
            return page;
        }

        public int getTotal() {
            return total;
        }

        public List<HouseMessageItemInfo> getList() {
            return list;
        }
    }

    /**
     * 一条消息：read 为 1 表示未读、0 表示已读；click_status 为 1 表示已点击；time 为秒
     */
    public static class HouseMessageItemInfo implements Serializable {
        private String id;
        private int type;
        private String title;
        private String content;
        private String url;
        /**
         * The seconds value is kept as a String, so any arithmetic on it needs parsing first.
         */
        private String time;
        private int read;
        private int click_status;
        /**
         * Null unless filled, since there is no setter or initializer.
         */
        private InnerHouseInfo houseinfo;
        /**
         * long that starts at 0 and changes only through setRedDotCount among this class's
         * methods.
         */
        private long redDotCount;

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getRead() {
            return read;
        }

        public void setRead(int read) {
            this.read = read;
        }

        public int getClick_status() {
            return click_status;
        }

        public void setClick_status(int click_status) {
            this.click_status = click_status;
        }

        public InnerHouseInfo getHouseinfo() {
            return houseinfo;
        }

        public long getRedDotCount() {
            return redDotCount;
        }

        public void setRedDotCount(long redDotCount) {
            this.redDotCount = redDotCount;
        }
    }

    public static class InnerHouseInfo implements Serializable {
        private String id;
        private String name;
        private String address;
        private String cover;
        private String price;
        /**
         * price and preprice are Strings, so no numeric check or conversion happens here.
         */
        private String preprice;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getCover() {
            return cover;
        }

        public String getPrice() {
            return price;
        }

        public String getPreprice() {
            return preprice;
        }
    }
}
