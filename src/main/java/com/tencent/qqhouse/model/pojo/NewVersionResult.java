package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.HttpResponse;

import java.io.Serializable;

/**
 * Changing serialVersionUID breaks reading stored instances.
 */
public class NewVersionResult extends HttpResponse implements Serializable {
    private static final long serialVersionUID = -3867542817635654288L;
    private NewVersion data;

    /**
     * This is null until setData is called.
     */
    public NewVersion getData() {
        return this.data;
    }

    public void setData(NewVersion data) {
        this.data = data;
    }
}
