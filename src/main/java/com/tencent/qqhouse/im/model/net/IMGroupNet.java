/*
 * Group data as received from the network. The string getters route through
 * StringUtils.nullToEmpty, and IMModelConverter.toGroupEntity copies the data into the database
 * Group2 entity.
 */
package com.tencent.qqhouse.im.model.net;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

public class IMGroupNet implements Serializable {

    /**
     * Fixed so that serialized instances remain readable across changes to this class.
     */
    private static final long serialVersionUID = -385578282981356339L;

    /*
     * 群ID
     */
    private String groupId;

    private String title;

    /*
     * 群人数
     */
    private String count;

    /**
     * Kept as an int here; toGroupEntity converts it to a boolean with ChatTypeUtils.isTypeOne.
     */
    private int isSilent;

    public String getGroupId() {
        return StringUtils.nullToEmpty(groupId);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTitle() {
        return StringUtils.nullToEmpty(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCount() {
        return StringUtils.nullToEmpty(count);
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getIsSilent() {
        return isSilent;
    }

    public void setIsSilent(int isSilent) {
        this.isSilent = isSilent;
    }


}
