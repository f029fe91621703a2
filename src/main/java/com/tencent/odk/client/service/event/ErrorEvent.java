/*
 * Records an error report. The constructor snapshots the usual session and app fields and resolves
 * the error text from a message or a throwable's stack trace. For four error kinds it also
 * attaches a DeviceInfo snapshot. toJson writes the fields, cuts the text to the configured
 * maximum length, embeds the device snapshot as a string, and finally merges BaseEvent's shared
 * fields.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;
import android.os.Build;

import com.tencent.odk.OdkConfig;
import com.tencent.odk.client.repository.CommonInfoRepository;
import com.tencent.odk.client.repository.DeviceInfoRepository;
import com.tencent.odk.client.utils.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class ErrorEvent extends BaseEvent {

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
	private long errorType;
	/**
	 * Starts empty so the length check in toJson never sees null when neither content nor
	 * throwable is given.
	 */
	private String errorContent = "";
	private DeviceInfo deviceInfo;
	private String ipAddress;
	private String deviceId;
	private long jailbreak2;

	public ErrorEvent(Context context, ErrorType errorType, String content,
			Throwable throwable, Thread thread) {
		super(context);
		this.appKey = CommonInfoRepository.getAppKey(context);
		this.userId = CommonInfoRepository.getUserId(context);
		this.mcc = DeviceInfoRepository.getMcc(context);
		this.sessionId = CommonInfoRepository.getSessionId(context);
		this.eventType = EventType.ERROR.getValue();
		this.timestamp = System.currentTimeMillis() / 1000;
		this.index = CommonInfoRepository.getIndex(context);
		this.customUserId = CommonInfoRepository.getCustomUserId(context);
		this.userType = CommonInfoRepository.getUserType(context);
		this.appVersion = CommonInfoRepository.getAppVersion(context);
		this.channel = CommonInfoRepository.getChannel(context);
		this.dataTimestamp = CommonInfoRepository.getDataTimestamp(context);
		this.machineId = CommonInfoRepository.getMachineId(context);
		this.ipAddress = DeviceInfoRepository.getIpAddress(context);
		this.deviceId = CommonInfoRepository.getDeviceId(context);
		this.errorType = errorType.getValue();
		this.jailbreak2 = DeviceInfoRepository.getJailbreak(context);

		if (content != null) {
			this.errorContent = content;
		}

		// A throwable overrides content: when both are given, only the full stack trace is kept.
		if (throwable != null) {
			StringWriter writer = new StringWriter();
			PrintWriter printer = new PrintWriter(writer);
			throwable.printStackTrace(printer);
			this.errorContent = writer.toString();
			printer.close();
		}

		// Other error types carry no DeviceInfo, so errkv is left out of their JSON.
		if (this.errorType == ErrorType.USER_MSG.getValue()
				|| this.errorType == ErrorType.USER_EXCEPTION.getValue()
				|| this.errorType == ErrorType.AUTO_EXCEPTION.getValue()
				|| this.errorType == ErrorType.NATIVE_CRASH.getValue()) {
			this.deviceInfo = new DeviceInfo(context, thread);
		}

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
			jsonObject.putOpt("sv", "5.0.6");
			// These os, ov, md, jb and mf values are written first, but putCommonFields writes the
			// same keys at the end and replaces each one whose BaseEvent value is non-null; os and
			// jb there are longs and so are always replaced.
			jsonObject.putOpt("os", 1);
			jsonObject.putOpt("ov", Build.VERSION.SDK_INT);
			jsonObject.putOpt("md", Build.MODEL);
			jsonObject.putOpt("jb", this.jailbreak2);
			jsonObject.putOpt("mf", Build.MANUFACTURER);
			// Truncates to the configured limit, e.g. a limit of 100 and a 250-character trace
			// sends only the first 100 characters.
			int theMaxErrLength = OdkConfig.getMaxErrorLength();
			if (this.errorContent.length() > theMaxErrLength)
				jsonObject.putOpt("er",
						this.errorContent.substring(0, theMaxErrLength));
			else
				jsonObject.putOpt("er", this.errorContent);
			jsonObject.putOpt("ea", this.errorType);
			jsonObject.putOpt("ip", this.ipAddress);
			jsonObject.putOpt("id", this.deviceId);
			if (this.deviceInfo != null) {
				// Stored as a JSON string inside the field, not as a nested object, so readers
				// must parse it a second time.
				jsonObject.putOpt("errkv", this.deviceInfo.toJson().toString());
			}
			// ERROR is not CUSTOM, so the omg ids are added here as well.
			this.putCommonFields(jsonObject, this.eventType);
		} catch (Throwable throwable) {
			Logger.error(throwable.getMessage(), throwable);
		}

		return jsonObject.toString();
	}
}
