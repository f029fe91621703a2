package com.tencent.qqhouse.im.model.net;

import java.io.Serializable;

/**
 * Card of a web link sent in chat: its type and the page's url, title and picture.
 */
public class IMh5Content extends AbsIMNetModel {

    private InnerData data;

    public InnerData getData() {
        if (data == null) {
            data = new InnerData();
        }
        return data;
    }

    public static class InnerData implements Serializable {
        private int type;
        private Info info_1;

        public int getType() {
            return type;
        }

        public Info getInfo_1() {
            if (info_1 == null) {
                info_1 = new Info();
            }
            return info_1;
        }
    }

    public static class Info implements Serializable {
        private String url;
        private String title;
        private String pic;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }
    }
}
