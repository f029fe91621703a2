/*
 * Reports one measured interface call. The constructor copies the name, request and response
 * sizes, result type, elapsed milliseconds, return code and sampling from a MonitorInfo. It adds
 * the usual session, app and network values from the repositories. toJson writes them under short
 * keys and then merges BaseEvent's shared device fields and omg ids.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.MonitorInfo;
import com.tencent.odk.client.repository.CommonInfoRepository;
import com.tencent.odk.client.repository.DeviceInfoRepository;
import com.tencent.odk.client.utils.Logger;

import org.json.JSONObject;

public class MonitorStatEvent extends BaseEvent {

	private String appKey;
	private String userId;
	private String mcc;
	private long sessionId;
	private long eventType;
	private long timestamp;
	private long index;
	private String customUserId;
	private long userType;
	private String appVersion;
	private String channel;
	private long dataTimestamp;
	private String machineId;
	private String interfaceName;
	private long requestSize;
	private long responseSize;
	private long resultType;
	private long costMillis;
	private long returnCode;
	private long sampling;
	private String operator;
	private String country;
	private String ipAddress;
	private String deviceId;

	/**
	 * monitorInfo is dereferenced without a check, so a null argument throws NullPointerException
	 * before the event exists.
	 */
	public MonitorStatEvent(Context context, MonitorInfo monitorInfo) {
		super(context);
		this.appKey = CommonInfoRepository.getAppKey(context);
		this.userId = CommonInfoRepository.getUserId(context);
		this.mcc = DeviceInfoRepository.getMcc(context);
		this.sessionId = CommonInfoRepository.getSessionId(context);
		this.eventType = EventType.MONITOR_STAT.getValue();
		// Seconds, not milliseconds: integer division drops the remainder, e.g. 5999 ms becomes 5.
		this.timestamp = System.currentTimeMillis() / 1000;
		this.index = CommonInfoRepository.getIndex(context);
		this.customUserId = CommonInfoRepository.getCustomUserId(context);
		this.userType = CommonInfoRepository.getUserType(context);
		this.appVersion = CommonInfoRepository.getAppVersion(context);
		this.channel = CommonInfoRepository.getChannel(context);
		this.dataTimestamp = CommonInfoRepository.getDataTimestamp(context);
		this.machineId = CommonInfoRepository.getMachineId(context);
		// The event keeps its own copies of these values, so changing monitorInfo afterwards does
		// not affect what is sent.
		this.interfaceName = monitorInfo.getInterfaceName();
		this.requestSize = monitorInfo.getReqSize();
		this.responseSize = monitorInfo.getRespSize();
		this.resultType = monitorInfo.getResultType();
		this.costMillis = monitorInfo.getMillisecondsConsume();
		this.returnCode = monitorInfo.getReturnCode();
		this.sampling = monitorInfo.getSampling();
		this.operator = DeviceInfoRepository.getOperator(context);
		// Written under cn next to op in toJson; a null result from either repository call drops
		// its key.
		this.country = DeviceInfoRepository.getCountry(context);
		this.ipAddress = DeviceInfoRepository.getIpAddress(context);
		this.deviceId = CommonInfoRepository.getDeviceId(context);
	}

	public String toJson() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.putOpt("ky", this.appKey);
			jsonObject.putOpt("ui", this.userId);
			jsonObject.putOpt("mc", this.mcc);
			jsonObject.putOpt("si", this.sessionId);
			jsonObject.putOpt("et", this.eventType);
			jsonObject.putOpt("ts", this.timestamp);
			jsonObject.putOpt("idx", this.index);
			jsonObject.putOpt("cui", this.customUserId);
			jsonObject.putOpt("ut", this.userType);
			jsonObject.putOpt("av", this.appVersion);
			jsonObject.putOpt("ch", this.channel);
			jsonObject.putOpt("dts", this.dataTimestamp);
			jsonObject.putOpt("mid", this.machineId);

			jsonObject.putOpt("na", this.interfaceName);
			jsonObject.putOpt("rq", this.requestSize);
			jsonObject.putOpt("rp", this.responseSize);
			jsonObject.putOpt("rt", this.resultType);
			// The cost is sent in the milliseconds MonitorInfo reported, unlike ts, which is in
			// seconds.
			jsonObject.putOpt("tm", this.costMillis);
			jsonObject.putOpt("rc", this.returnCode);
			jsonObject.putOpt("sp", this.sampling);
			jsonObject.putOpt("op", this.operator);
			jsonObject.putOpt("cn", this.country);

			jsonObject.putOpt("ip", this.ipAddress);
			jsonObject.putOpt("id", this.deviceId);
			jsonObject.putOpt("sv", "5.0.6");

			// MONITOR_STAT is not CUSTOM, so the omg ids are included.
			this.putCommonFields(jsonObject, this.eventType);

		} catch (Throwable throwable) {
			// On any failure the error is logged and the fields put so far are still serialized
			// and returned.
			Logger.error(throwable.getMessage(), throwable);
		}
		return jsonObject.toString();
	}
}
