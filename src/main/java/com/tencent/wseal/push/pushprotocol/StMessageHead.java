/*
 * Holds the three header fields and writes them through DataOutputStream as 2-byte big-endian
 * shorts in the order length, version, command, giving 6 bytes. toString prints the same fields
 * for logging.
 */
package com.tencent.wseal.push.pushprotocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 数据包头部：包长度、版本、命令字（大端序）
 */
public class StMessageHead {

	/**
	 * 整个数据包的长度，含起始和结束标志
	 */
	public short wLength;

	public short wVersion;

	public short wCommand;

	public StMessageHead() {
	}

	/**
	 * 头部的6个字节
	 */
	public byte[] toMessage() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		try {
			out.writeShort(wLength);
			out.writeShort(wVersion);
			out.writeShort(wCommand);
			out.flush();
		} catch (IOException e) {
			// A ByteArrayOutputStream does not throw on write, so this catch only satisfies the
			// checked signature.
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	@Override
	public String toString() {
		String ret = "";
		ret += "wLength " + wLength;
		ret += " wVersion " + wVersion;
		ret += " wCommand " + wCommand;
		return ret;
	}
}
