/*
 * Holds the array of keyword suggestions in the smartbox field. The field starts as null and the
 * getter returns it without a null check, so callers must handle a null array.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

/**
 * 搜索关键字数据
 */
public class KeywordBase implements Serializable {

    /**
     * 序列化标识
     */
    private static final long serialVersionUID = 7413309849775193983L;

    /**
     * 搜索关键字
     */
    private Keyword[] smartbox = null;

    /**
     * 获取搜索关键字
     *
     * @return 搜索关键字
     */
    public Keyword[] getSmartbox() {
        return smartbox;
    }

    /**
     * 设置搜索关键字
     *
     * @param smartbox 搜索关键字
     */
    public void setSmartbox(Keyword[] smartbox) {
        this.smartbox = smartbox;
    }
}
