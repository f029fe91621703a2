// Stand-in for the WeChat open SDK's file content (com.tencent.mm.sdk.modelmsg.WXFileObject).
package com.tencent.mm.sdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {

    public byte[] fileData;

    public WXFileObject(byte[] fileData) {
        this.fileData = fileData;
    }

    @Override
    public boolean checkArgs() {
        return fileData != null && fileData.length > 0;
    }
}
