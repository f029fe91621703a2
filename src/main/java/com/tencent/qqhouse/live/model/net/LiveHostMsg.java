/*
 * Response model for live comments: the data holds three lists of LiveMsgItem named hot, common
 * and parent. Each item carries ids, author fields, text, a time value, type fields and a list of
 * LiveResource, and each resource has a LiveAttribute with URLs, size and texts. Every getter for
 * a list or nested object creates an empty one when it is unset and stores it. Callers can
 * therefore walk from data to item to resource to attribute without null checks, and anything
 * added to a returned list stays in the model. LiveMsgPair holds items of the LiveMsgItem type.
 */
package com.tencent.qqhouse.live.model.net;

import com.tencent.qqhouse.listener.NoProguard;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveHostMsg extends BaseResponse implements NoProguard {
    private InnerData data;

    public InnerData getData() {
        // Stored like the lists below, so a response whose data is absent still reads as three
        // empty lists.
        if (data == null) {
            data = new InnerData();
        }
        return data;
    }

    public void setData(InnerData data) {
        this.data = data;
    }

    /**
     * The getters return the stored lists themselves, not copies; a setter replaces the reference,
     * and passing null makes the next getter create a new empty list.
     */
    public static class InnerData implements NoProguard {
        private List<LiveMsgItem> hot;
        private List<LiveMsgItem> common;
        private List<LiveMsgItem> parent;

        public List<LiveMsgItem> getHot() {
            // For example, if hot was never set, the first getHot() stores a new empty ArrayList;
            // getHot().add(item) then makes getHot().size() return 1.
            if (hot == null) {
                hot = new ArrayList<LiveMsgItem>();
            }
            return hot;
        }

        public void setHot(List<LiveMsgItem> hot) {
            this.hot = hot;
        }

        public List<LiveMsgItem> getCommon() {
            if (common == null) {
                common = new ArrayList<LiveMsgItem>();
            }
            return common;
        }

        public void setCommon(List<LiveMsgItem> common) {
            this.common = common;
        }

        public List<LiveMsgItem> getParent() {
            if (parent == null) {
                parent = new ArrayList<LiveMsgItem>();
            }
            return parent;
        }

        public void setParent(List<LiveMsgItem> parent) {
            this.parent = parent;
        }
    }

    /**
     * One comment entry; ctime and richtype are primitives that read as 0 when never set, while
     * every String getter goes through StringUtils.nullToEmpty.
     */
    public static class LiveMsgItem implements NoProguard {
        private String commentid;
        private String content;
        private long ctime;
        private String head;
        private String msgtype;
        private String nick;
        private String parentid;
        private int richtype;
        private String roseid;
        private List<LiveResource> resource;
        private String uid;

        public String getRoseid() {
            return StringUtils.nullToEmpty(roseid);
        }

        public void setRoseid(String roseid) {
            this.roseid = roseid;
        }

        public String getUid() {
            return StringUtils.nullToEmpty(uid);
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getNick() {
            return StringUtils.nullToEmpty(nick);
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getHead() {
            return StringUtils.nullToEmpty(head);
        }

        public void setHead(String head) {
            this.head = head;
        }

        public String getMsgtype() {
            return StringUtils.nullToEmpty(msgtype);
        }

        public void setMsgtype(String msgtype) {
            this.msgtype = msgtype;
        }

        public String getParentid() {
            return StringUtils.nullToEmpty(parentid);
        }

        public void setParentid(String parentid) {
            this.parentid = parentid;
        }

        public String getContent() {
            return StringUtils.nullToEmpty(content);
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCommentid() {
            return StringUtils.nullToEmpty(commentid);
        }

        public void setCommentid(String commentid) {
            this.commentid = commentid;
        }

        public long getCtime() {
            return ctime;
        }

        public void setCtime(long ctime) {
            this.ctime = ctime;
        }

        public int getRichtype() {
            return richtype;
        }

        public void setRichtype(int richtype) {
            this.richtype = richtype;
        }

        /**
         * The created list is stored, so resources added to the returned list belong to this item.
         */
        public List<LiveResource> getResource() {
            if (resource == null) {
                resource = new ArrayList<LiveResource>();
            }
            return resource;
        }

        public void setResource(List<LiveResource> resource) {
            this.resource = resource;
        }
    }

    /**
     * One resource attached to a comment; resourcetype reads as 0 when never set, and getAttribute
     * creates and stores an empty LiveAttribute on first read.
     */
    public static class LiveResource implements NoProguard {
        private String resourceid;
        private int resourcetype;
        private LiveAttribute attribute;

        public String getResourceid() {
            return StringUtils.nullToEmpty(resourceid);
        }

        public void setResourceid(String resourceid) {
            this.resourceid = resourceid;
        }

        public int getResourcetype() {
            return resourcetype;
        }

        public void setResourcetype(int resourcetype) {
            this.resourcetype = resourcetype;
        }

        public LiveAttribute getAttribute() {
            if (attribute == null) {
                attribute = new LiveAttribute();
            }
            return attribute;
        }

        public void setAttribute(LiveAttribute attribute) {
            this.attribute = attribute;
        }
    }

    /**
     * Describes a resource. width and height read as 0 when never set, so code dividing by them
     * must guard against 0.
     */
    public static class LiveAttribute implements NoProguard {
        private String url;
        private String orgurl;
        private int width;
        private int height;

        /**
         * These three strings sit beside the URL and size fields in the same object, and each is
         * read through StringUtils.nullToEmpty like the fields above.
         */
        private String title;
        private String desc;
        private String icon;

        public String getUrl() {
            return StringUtils.nullToEmpty(url);
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getOrgurl() {
            return StringUtils.nullToEmpty(orgurl);
        }

        public void setOrgurl(String orgurl) {
            this.orgurl = orgurl;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getTitle() {
            return StringUtils.nullToEmpty(title);
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return StringUtils.nullToEmpty(desc);
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getIcon() {
            return StringUtils.nullToEmpty(icon);
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
