/*
 * Sends game-player details, namely world, guild and level from a GameUserInfo, together with the
 * common session and app values captured at construction. toJson serializes them under short keys
 * and appends BaseEvent's shared device fields, including the omg ids.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.GameUserInfo;
import com.tencent.odk.client.repository.CommonInfoRepository;
import com.tencent.odk.client.repository.DeviceInfoRepository;
import com.tencent.odk.client.utils.Logger;

import org.json.JSONObject;

public class MtaGameUserEvent extends BaseEvent {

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
	private String worldId;
	private String guildId;
	private String level;
	private String ipAddress;
	private String deviceId;

	/**
	 * info must be non-null since its getters are called directly; its three strings are read
	 * once, so later edits to info are not reflected.
	 */
	public MtaGameUserEvent(Context context, GameUserInfo info) {
		super(context);

		this.appKey = CommonInfoRepository.getAppKey(context);
		this.userId = CommonInfoRepository.getUserId(context);
		this.mcc = DeviceInfoRepository.getMcc(context);
		this.sessionId = CommonInfoRepository.getSessionId(context);
		this.eventType = EventType.MTA_GAME_USER.getValue();
		// Whole seconds via integer division of the millisecond clock, e.g. 2500 ms gives 2.
		this.timestamp = System.currentTimeMillis() / 1000;
		this.index = CommonInfoRepository.getIndex(context);
		this.customUserId = CommonInfoRepository.getCustomUserId(context);
		this.userType = CommonInfoRepository.getUserType(context);
		this.appVersion = CommonInfoRepository.getAppVersion(context);
		this.channel = CommonInfoRepository.getChannel(context);
		this.dataTimestamp = CommonInfoRepository.getDataTimestamp(context);
		this.machineId = CommonInfoRepository.getMachineId(context);

		this.worldId = info.getWorldId();
		this.guildId = info.getGuildId();
		this.level = info.getLevel();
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

			// Any of world, guild or level that is null is skipped by putOpt, so the key is absent
			// rather than sent as null.
			jsonObject.putOpt("wod", this.worldId);
			jsonObject.putOpt("gid", this.guildId);
			jsonObject.putOpt("lev", this.level);
			jsonObject.putOpt("ip", this.ipAddress);
			jsonObject.putOpt("id", this.deviceId);
			jsonObject.putOpt("sv", "5.0.6");
			// Called last so the shared keys join the same object; MTA_GAME_USER is not CUSTOM, so
			// omgid and omgbizid are written.
			this.putCommonFields(jsonObject, this.eventType);
		} catch (Throwable throwable) {
			// Failures are logged and the partial object is still returned as a string.
			Logger.error(throwable.getMessage(), throwable);
		}
		return jsonObject.toString();
	}
}
