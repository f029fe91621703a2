package com.tencent.qqhouse.im.model.net;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

/**
 * Reply of the IM state calls (join, silent, black, group state): state, and a welcome text on
 * joining a group.
 */
public class IMCommonState extends AbsIMNetModel {

    private InnerData data;

    public InnerData getData() {
        if (data == null) {
            data = new InnerData();
        }
        return data;
    }

    public static class InnerData implements Serializable {
        private int state;
        private String welcome;

        public int getState() {
            return state;
        }

        public String getWelcome() {
            return StringUtils.nullToEmpty(welcome);
        }
    }
}
