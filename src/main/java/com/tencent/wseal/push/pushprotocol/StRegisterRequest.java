/*
 * Register request: toMessage sets command and length in the head, then writes the start byte,
 * head, business type, four user-id bytes, device id, reserved int, auth length and auth bytes,
 * then the end byte.
 */
package com.tencent.wseal.push.pushprotocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 注册协议
 * 
 */
public class StRegisterRequest extends StMessage {

	public short wBizType;

	/**
	 * Decimal text; toMessage sends only the low 32 bits of its long value.
	 */
	public String dwUserId;

	public byte[] acDevId = new byte[32];

	public int dwReserved;

	/**
	 * The caller sets this; toMessage writes it as given, while wLength uses the real length of
	 * acAuthStr.
	 */
	public byte cAuthStrLen;

	public byte[] acAuthStr;

	public StRegisterRequest() {
		super();
	}

	@Override
	public String toString() {
		String ret = "";
		ret += "head " + head.toString();
		ret += " wBizType " + wBizType;
		ret += " dwUserId " + dwUserId;
		ret += " acDevId " + new String(acDevId);
		ret += " dwReserved " + dwReserved;
		ret += " acAuthStr " + acAuthStr;
		ret += " cAuthStrLen " + cAuthStrLen;
		return ret;

	}

	public byte[] toMessage() {
		byte[] message = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		ByteArrayOutputStream entireBos = new ByteArrayOutputStream();
		DataOutputStream entireout = new DataOutputStream(entireBos);
		try {
			head.wCommand = 257;
			short cAuthLen = (short) acAuthStr.length;
			// For example, a 16-byte auth string gives wLength 67.
			head.wLength = (short) (51 + cAuthLen);
			entireout.writeLong(Long.valueOf(Long.parseLong(dwUserId)));
			entireout.flush();
			byte[] temp = entireBos.toByteArray();

			// 取8字节长整型的低4字节
			byte[] acUin = new byte[4];
			// writeLong is big-endian, so 305419896 puts 12 34 56 78 (hex) in temp[4..7].
			for (int i = 0; i < 4; i++) {
				acUin[i] = temp[i + 4];
			}

			out.write(STX);
			out.write(head.toMessage());
			out.writeShort(wBizType);
			out.write(acUin);
			out.write(acDevId);
			out.writeInt(dwReserved);
			out.writeByte(cAuthStrLen);
			out.write(acAuthStr);
			out.write(ETX);
			out.flush();

			message = bos.toByteArray();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				entireout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				entireBos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when dwUserId is null or not a number, since NumberFormatException is caught above.
		return message;
	}

}
