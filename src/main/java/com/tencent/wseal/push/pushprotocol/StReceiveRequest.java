/*
 * Serialises a receipt frame: the start mark, the 6-byte head, the 4-byte big-endian sequence
 * number, then the end mark.
 */
package com.tencent.wseal.push.pushprotocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 推送消息的接收确认，以推送消息的命令字515带回消息序号
 */
public class StReceiveRequest extends StMessage {

	public int dwNewsSeq;

	public StReceiveRequest(int seq) {
		super();
		dwNewsSeq = seq;
	}

	@Override
	public String toString() {
		String ret = "";
		ret += "head " + head.toString();
		ret += " dwNewsSeq " + dwNewsSeq;
		return ret;
	}

	public byte[] toMessage() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		try {
			// Set before head.toMessage reads them; 12 is 8 for the head and marks plus 4 for
			// dwNewsSeq.
			head.wCommand = 515;
			head.wLength = 12;
			out.write(STX);
			out.write(head.toMessage());
			out.writeInt(dwNewsSeq);
			out.write(ETX);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}
}
