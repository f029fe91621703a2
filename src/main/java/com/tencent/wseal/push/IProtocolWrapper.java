/*
 * Contract for a push protocol layer: it builds outgoing packets for an endpoint, handles received
 * bytes, accepts events, and reports pushes and protocol events to its registered
 * IProtocolListener.
 */
package com.tencent.wseal.push;

import java.util.ArrayList;

public interface IProtocolWrapper {
	public static final int EVENT_CHANGEUIN = 0x20130828;
	int setEvent(int event,Object obj);
	int getState();
	byte[] getSendData(NetEndInfo netEndInfo,String uuid,String strCookie,byte[]dataPacket);
	void onRecvData(byte[] data);
	void setProtocalListener(IProtocolListener listener);

	public interface IProtocolListener {
		public static final int PROTOCOL_RETRY_OUT = 110;
		public static final int PROTOCOL_SVR_ERR = 120;
		int onProtocolEvent(int event);
		int onReceivePush(String uin, ArrayList<String> msgs);
	}
}
