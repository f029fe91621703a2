/*
 * One piece of a house comment being posted. Both fields are set only in the constructor and have
 * no getters.
 */
package com.tencent.qqhouse.model.business;

import java.io.Serializable;

/**
 * 发表楼盘点评的一段内容：type 1 为文字，value 为正文；type 2 为图片，value 为上传后的图片 id
 */
public class HouseCommentContent implements Serializable {

    private int type;
    private String value;

    public HouseCommentContent(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
