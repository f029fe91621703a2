/*
 * Response carrying an array of HousePicture entries. getData returns the stored array as is, so
 * it is null until setData is called.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class HousePictureList extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -6213834927540230760L;
    
    private HousePicture[] data;

    public HousePicture[] getData() {
        return data;
    }

    public void setData(HousePicture[] data) {
        this.data = data;
    }

    
}
