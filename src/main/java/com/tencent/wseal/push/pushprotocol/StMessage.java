/*
 * Base for the frame types: start byte 2, end byte 3 and an empty head for subclasses to fill.
 */
package com.tencent.wseal.push.pushprotocol;

/**
 * 数据结构对象
 */
public class StMessage {
	
	/**
	 * 数据包头部
	 */
	public byte STX;
	
	/**
	 * 头部信息对象
	 */
	public StMessageHead head;
	
	/**
	 * 数据包尾部
	 */
	public byte ETX;

	/**
	 * 构造函数
	 */
	public StMessage() {
		this.STX = 2;
		this.ETX = 3;
		this.head = new StMessageHead();
	}
}
