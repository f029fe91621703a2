/*
 * One tag label on a house. The house models in this package hold these in bookmark arrays.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class Bookmark implements Serializable {

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
