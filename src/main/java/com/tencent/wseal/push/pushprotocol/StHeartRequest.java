/*
 * Serialises a heartbeat frame: toMessage sets the head's command and length, then writes the
 * start mark, the 6-byte head and the end mark, with no body.
 */
package com.tencent.wseal.push.pushprotocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 心跳包请求，只有头部；服务端以同一命令字258返回
 */
public class StHeartRequest extends StMessage {

	public StHeartRequest() {
		super();
	}

	@Override
	public String toString() {
		String ret = "";
		ret += "head " + head.toString();
		return ret;
	}

	public byte[] toMessage() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		try {
			// Both fields must be set before head.toMessage reads them; 8 counts the 6 head bytes
			// plus the two marks.
			head.wCommand = 258;
			head.wLength = 8;
			out.write(STX);
			out.write(head.toMessage());
			out.write(ETX);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}
}
