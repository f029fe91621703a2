/*
 * Serializable page of agents: a list of InnerData entries and a separate int total, both with a
 * getter and setter on the outer class.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.im.model.net.IMUserNet;
import java.io.Serializable;
import java.util.List;

public class HouseInfoAgent implements Serializable {

    /**
     * total is stored apart from this list and is not derived from its size, so the two values can
     * differ.
     */
    private List<InnerData> list;
    private int total;

    public List<InnerData> getList() {
        return list;
    }

    public void setList(List<InnerData> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * 一位置业顾问：isOnline 0 离线，1 在线
     */
    public static class InnerData implements Serializable {
        /**
         * InnerData fields have only getters, so they are set solely by serialization or
         * reflection; isOnline is 0 until set.
         */
        private String name;
        private String avatar;
        private String slogan;
        private String tel;
        private int isOnline;
        private IMUserNet iMUserNet;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getSlogan() {
            return slogan;
        }

        public String getTel() {
            return tel;
        }

        public int getIsOnline() {
            return isOnline;
        }

        public IMUserNet getIMUserNet() {
            return iMUserNet;
        }
    }
}
