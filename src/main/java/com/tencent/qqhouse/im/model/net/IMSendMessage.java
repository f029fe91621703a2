package com.tencent.qqhouse.im.model.net;

import com.tencent.qqhouse.im.model.data.JsonPhotoMessage;

import java.io.Serializable;

/**
 * Reply to a sent message: the ids and time the server gave it, and for a photo the stored
 * pictures.
 */
public class IMSendMessage extends AbsIMNetModel {

    private InnerData data;

    public InnerData getData() {
        return data;
    }

    public static class InnerData implements Serializable {
        private String messageid;
        private String dialogid;
        private long timestamp;
        private JsonPhotoMessage.NetJsonPhotoMessage content;

        public String getMessageid() {
            return messageid;
        }

        public String getDialogid() {
            return dialogid;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public JsonPhotoMessage.NetJsonPhotoMessage getContent() {
            return content;
        }
    }
}
