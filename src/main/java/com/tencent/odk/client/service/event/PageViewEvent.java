/*
 * Records a page view. The caller supplies the page id and a duration, and the referrer for that
 * page is looked up from PageRepository. The common session and app values are snapshotted from
 * the repositories. toJson writes them as a keyed JSON string and merges BaseEvent's shared device
 * fields and omg ids.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.client.repository.CommonInfoRepository;
import com.tencent.odk.client.repository.DeviceInfoRepository;
import com.tencent.odk.client.repository.PageRepository;
import com.tencent.odk.client.utils.Logger;

import org.json.JSONObject;

public class PageViewEvent extends BaseEvent {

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
	private String pageId;
	private String referrer;
	private long duration;
	private String ipAddress;
	private String deviceId;

	/**
	 * duration is stored unchanged and sent as du; no unit conversion happens here.
	 */
	public PageViewEvent(Context context, String pageId, long duration) {
		super(context);

		this.appKey = CommonInfoRepository.getAppKey(context);
		this.userId = CommonInfoRepository.getUserId(context);
		this.mcc = DeviceInfoRepository.getMcc(context);
		this.sessionId = CommonInfoRepository.getSessionId(context);
		this.eventType = EventType.PAGE_VIEW.getValue();
		this.timestamp = System.currentTimeMillis() / 1000;
		this.index = CommonInfoRepository.getIndex(context);
		this.customUserId = CommonInfoRepository.getCustomUserId(context);
		this.userType = CommonInfoRepository.getUserType(context);
		this.appVersion = CommonInfoRepository.getAppVersion(context);
		this.channel = CommonInfoRepository.getChannel(context);
		this.dataTimestamp = CommonInfoRepository.getDataTimestamp(context);
		this.machineId = CommonInfoRepository.getMachineId(context);

		this.pageId = pageId;
		// Looked up once at construction for this pageId, so the value sent is whatever
		// PageRepository held at that moment.
		this.referrer = PageRepository.getReferrer(context, pageId);
		this.duration = duration;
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

			// A null pageId or referrer is skipped by putOpt, so pi or rf may be missing; du is a
			// long and always present.
			jsonObject.putOpt("pi", this.pageId);
			jsonObject.putOpt("du", this.duration);
			jsonObject.putOpt("rf", this.referrer);
			jsonObject.putOpt("ip", this.ipAddress);
			jsonObject.putOpt("id", this.deviceId);
			jsonObject.putOpt("sv", "5.0.6");
			// PAGE_VIEW is not CUSTOM, so the omg ids are added along with the shared device
			// fields.
			this.putCommonFields(jsonObject, this.eventType);
		} catch (Throwable throwable) {
			// On failure the keys already written are still returned after logging.
			Logger.error(throwable.getMessage(), throwable);
		}
		return jsonObject.toString();
	}
}
