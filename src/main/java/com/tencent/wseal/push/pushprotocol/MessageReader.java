/*
 * Decodes one server frame from a byte array: it skips to the first byte 2, reads the head's
 * length, version and command as big-endian shorts, and builds a reply or push message from the
 * command. After a known frame, catBuffer moves the unread bytes to the front of the same array
 * for the next call.
 */
package com.tencent.wseal.push.pushprotocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 消息解析器
 * 
 */
public class MessageReader {

	/**
	 * The rest is read into a separate buffer before recvBuf is zeroed, since in reads from that
	 * array; at most 1024 bytes move, and the count is returned.
	 */
	public static int catBuffer(DataInputStream in, byte[] recvBuf) {
		byte[] buffer = new byte[1024];
		int i = 0;
		int j = 0;
		try {
			int len = Math.min(in.available(), buffer.length);
			for (; i < len; i++) {
				buffer[i] = in.readByte();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			for (j = 0; j < recvBuf.length; j++) {
				recvBuf[j] = 0;
			}
			System.arraycopy(buffer, 0, recvBuf, 0, Math.min(buffer.length, recvBuf.length));
		}
		return i;
	}

	/**
	 * 根据IO数据流解析数据
	 * @param recvBuf IO数据流
	 * @return 返回解析出来的数据包对象
	 */
	public static StMessage readMessage(byte[] recvBuf, Integer len) {
		StMessage msg = null;
		if (recvBuf == null) {
			return null;
		}
		
		ByteArrayInputStream bis = new ByteArrayInputStream(recvBuf);
		DataInputStream in = new DataInputStream(bis);

		StMessageHead match = new StMessageHead();

		try {
			// A buffer with no byte 2 ends in EOFException, which is caught below, and null is
			// returned.
			byte cHead = in.readByte();
			while (true) {
				if (cHead == 2) {
					match.wLength = in.readShort();
					match.wVersion = in.readShort();
					match.wCommand = in.readShort();

					if (match.wCommand == 257) {
						StRegisterResponse response = new StRegisterResponse();
						response.head = match;

						response.cResult = in.readByte();

						catBuffer(in, recvBuf);

						msg = response;
						
						break;

					} else if (match.wCommand == 258) {
						StHeartResponse response = new StHeartResponse();
						response.head = match;

						catBuffer(in, recvBuf);

						msg = response;
						break;

					} else if (match.wCommand == 515) {
						StPushMessage response = new StPushMessage();
						response.head = match;

						response.cFlag = in.readByte();
						response.dwNewsSeq = in.readInt();

						response.dMsgLen = in.readShort();
						// A negative or too large length aborts before allocating, leaving msg
						// null.
						if (response.dMsgLen < 0 || response.dMsgLen > in.available()) {
							throw new IOException("invalid message length: " + response.dMsgLen);
						}

						byte[] acMsg = new byte[response.dMsgLen];
						in.read(acMsg);
						response.acMsg = new String(acMsg);

						catBuffer(in, recvBuf);

						msg = response;
						break;
					} else {
						// An unknown command returns null and leaves recvBuf unchanged.
						len = len + 0;
						break;
					}
				}
				cHead = in.readByte();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
}
