/*
 * Serializable bundle of a WxArticle list, an articlelist_url string and a WxButton list, where
 * each nested class holds only getter-backed strings.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;
import java.util.List;

public class HouseWxArticleInfo implements Serializable {

    /**
     * All three outer fields lack setters and initializers, so each returns null until the object
     * is filled by serialization or reflection.
     */
    private List<WxArticle> articlelist;
    private String articlelist_url;
    private List<WxButton> button;

    public List<WxArticle> getArticlelist() {
        return articlelist;
    }

    public String getArticlelist_url() {
        return articlelist_url;
    }

    public List<WxButton> getButton() {
        return button;
    }

    /**
     * 一篇公众号文章
     */
    public static class WxArticle implements Serializable {
        private String title;
        private String picurl;
        /**
         * time is a plain String; no format is enforced here.
         */
        private String time;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getPicurl() {
            return picurl;
        }

        public String getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 文章列表下方的按钮
     */
    public static class WxButton implements Serializable {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
