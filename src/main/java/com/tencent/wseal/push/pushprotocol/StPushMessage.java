/*
 * Push message as MessageReader decodes it: flag, sequence number, body length and the body
 * decoded with the platform default charset.
 */
package com.tencent.wseal.push.pushprotocol;

public class StPushMessage extends StMessage{
	
	public byte cFlag;
	
	public int dwNewsSeq;
	
	public short dMsgLen;
	
	public String acMsg;

	public StPushMessage() {
		super();
	}
	
	@Override
	public String toString(){
		String ret = "head "+head.toString();
		ret += " cFlag "+cFlag;
		ret += " dwNewsSeq "+dwNewsSeq;
		ret +=" cMsgLen "+dMsgLen;
		ret += " acMsg "+acMsg;
		return ret;
	}
	
}
