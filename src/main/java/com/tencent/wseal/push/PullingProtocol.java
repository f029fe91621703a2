/*
 * Minimal protocol wrapper that sends nothing and turns each received byte array into one push
 * message. getSendData only records its uuid as the uin and returns null. onRecvData decodes the
 * bytes with the platform default charset and passes the text with that uin to the listener, so
 * the uin stays null until getSendData has run. setEvent and getState always return 0.
 */
package com.tencent.wseal.push;

import java.util.ArrayList;

public class PullingProtocol implements IProtocolWrapper {

    private IProtocolListener listener = null;
    private String uin = null;

    @Override
    public int setEvent(int event, Object obj) {
        return 0;
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public byte[] getSendData(NetEndInfo netEndInfo, String uuid, String strCookie, byte[] dataPacket) {
        this.uin = uuid;
        return null;
    }

    @Override
    public void onRecvData(byte[] data) {
        String msgContent = new String(data);
        if (msgContent != null) {
            PushConstants.pushLog("get push message: " + msgContent);
            ArrayList<String> pushContent = new ArrayList<String>();
            pushContent.add(msgContent);
            if (listener != null) {
                listener.onReceivePush(uin, pushContent);
            }
        }
    }

    @Override
    public void setProtocalListener(IProtocolListener listener) {
        this.listener = listener;
    }
}
