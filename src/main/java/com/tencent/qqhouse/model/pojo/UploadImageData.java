/*
 * Result of an image upload: an int code, a msg string, and an InnerData object holding
 * resourceid, on top of BaseResponse.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class UploadImageData extends BaseResponse implements Serializable {

    /**
     * code and msg sit here alongside whatever BaseResponse holds. code reads 0 until it is set.
     */
    private int code;
    private InnerData data;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public InnerData getData() {
        return data;
    }

    public void setData(InnerData data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 上传后的图片 id
     */
    public static class InnerData implements Serializable {
        /**
         * Only a getter exists, so code cannot assign resourceid. It stays null until the field is
         * filled directly.
         */
        private String resourceid;

        public String getResourceid() {
            return resourceid;
        }
    }
}
