/*
 * Register reply: the common head plus the result byte MessageReader reads after it; toString
 * prints both.
 */
package com.tencent.wseal.push.pushprotocol;

/**
 * 注册协议返回
 */
public class StRegisterResponse extends StMessage{

	public byte cResult;
	
	public StRegisterResponse() {
		super();
	}
	
	@Override
	public String toString(){
		String ret = "";
		ret += head.toString();
		ret += " cResult "+cResult;
		return ret;
		
	}
}
