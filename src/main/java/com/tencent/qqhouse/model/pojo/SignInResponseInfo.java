/*
 * Sign-in response that adds an InnerData object with two ints, status and code, on top of
 * BaseResponse.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class SignInResponseInfo extends BaseResponse implements Serializable {

    private InnerData data;

    public InnerData getData() {
        return data;
    }

    public void setData(InnerData data) {
        this.data = data;
    }

    /**
     * 签到结果：status 签到状态，code 结果码
     */
    public static class InnerData implements Serializable {
        /**
         * Both ints have getters only, so code cannot assign them. They read 0 until the fields
         * are filled directly.
         */
        private int status;
        private int code;

        public int getStatus() {
            return status;
        }

        public int getCode() {
            return code;
        }
    }
}
