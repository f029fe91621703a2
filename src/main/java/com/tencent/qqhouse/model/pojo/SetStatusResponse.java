package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

/**
 * Server response whose payload is a single text message; serializable through the
 * BaseResponse base, this class and its MessageData payload.
 */
public class SetStatusResponse extends BaseResponse implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -2972786433072249074L;
    private MessageData data;

    public MessageData getData() {
        return data;
    }

    public void setData(MessageData data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so every MessageData instance is tied to an enclosing
     * SetStatusResponse.
     */
    public class MessageData implements Serializable {
        private String text;
        private String status;

        /**
         * Never returns null; a missing text yields an empty string.
         */
        public String getText() {
            return StringUtils.nullToEmpty(text);
        }

        /**
         * "0" when the message was marked read.
         */
        public String getStatus() {
            return StringUtils.nullToEmpty(status);
        }
    }
}
