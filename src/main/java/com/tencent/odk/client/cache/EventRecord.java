package com.tencent.odk.client.cache;

/**
 * EventRecord是定义事件参数的实例. 
 * index是事件条目在结果队列中的下标.
 * 
 */
public class EventRecord {
	
	/**
	 * 已发送次数.
	 */
	private int sendCount = 0;
	
	/**
	 * 条目在结果队列中的下标.
	 */
	private int index = 0;

	/**
	 * ID标识符
	 */
	private long eventId;

	/**
	 * 记录存储内容.
	 */
	private String content;

	/**
	 *  状态值.
	 */
	private int status;

	/**
	 * 时间戳.
	 */
	private long timestamp;

	/**
	 * .EventRecord构造方法
	 * @param eventId .事件Id
	 * @param content .将要存储的内容
	 * @param status  .此事件的状态
	 * @param sendCount .已发送次数
	 * @param timestamp  .时间戳
	 */
	public EventRecord(long eventId, String content, int status, int sendCount,
			long timestamp) {
		// index is not a constructor argument. It stays 0 until setIndex is called, and the jobs
		// look up pending ids by it.
		this.eventId = eventId;
		this.content = content;
		this.status = status;
		this.sendCount = sendCount;
		this.timestamp = timestamp;
	}

	/**
	 * .获取事件索引的方法.
	 * @return 事件的索引
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * .设置事件索引的方法.
	 * @param index   .传入要设置的索引参数
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * .获取事件id的方法.
	 * @return 事件的id
	 */
	public long getEventId() {
		return eventId;
	}

	/**
	 * .获取事件内容的方法.
	 * @return 事件的内容
	 */
	public String getContent() {
		return content;
	}

	/**
	 * .改变事件内容的方法.
	 * @param content    .传入要改变的事件内容
	 */
	public void setContent(String content) {
		// SendStoredEventsJob sets the content to null after formatting, so getContent can return
		// null after that.
		this.content = content;
	}

	/**
	 * .获取事件状态的方法.
	 * @return  事件的当前状态
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * .修改事件状态的方法.
	 * @param status   .传入参数为要修改的目标状态
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * sendCount is passed together with content to TimeUtils.formatRecord when a batch is built.
	 */
	public int getSendCount() {
		return sendCount;
	}

	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}

	/**
	 * .获取事件时间戳的方法.
	 * @return   事件的时间戳
	 */

	public long getTimestamp() {
		return timestamp;
	}

}
