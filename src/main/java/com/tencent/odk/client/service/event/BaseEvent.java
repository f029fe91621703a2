/*
 * Holds device fields and two identifiers for the event classes that extend it. The constructor
 * captures them once, and subclasses call putCommonFields at the end of toJson to merge them into
 * the outgoing object.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.client.repository.DeviceInfoRepository;
import com.tencent.odk.client.service.dispatch.EventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEvent {

	private long osType;
	private String omgId;
	private String omgBizId;
	private String osVersion;
	private String model;
	private long jailbreak;
	private String manufacturer;

	protected BaseEvent(Context context) {
		this.osType = DeviceInfoRepository.getOsType(context);
		this.osVersion = DeviceInfoRepository.getOsVersion(context);
		this.model = DeviceInfoRepository.getModel(context);
		this.jailbreak = DeviceInfoRepository.getJailbreak(context);
		this.manufacturer = DeviceInfoRepository.getManufacturer(context);
		// Both ids come from the EventDispatcher singleton for this context, so they reflect the
		// dispatcher's state when the event is created.
		this.omgId = EventDispatcher.getInstance(context).getDeviceId();
		this.omgBizId = EventDispatcher.getInstance(context).getSessionId();
	}

	/**
	 * putOpt replaces a key already present, so these values override any same-named key a
	 * subclass wrote earlier; a null value is skipped and leaves the earlier key in place.
	 */
	protected void putCommonFields(JSONObject jsonObject, long eventType)
			throws JSONException {
		jsonObject.putOpt("os", this.osType);
		jsonObject.putOpt("ov", this.osVersion);
		jsonObject.putOpt("md", this.model);
		jsonObject.putOpt("jb", this.jailbreak);
		jsonObject.putOpt("mf", this.manufacturer);
		// custom events are sent without the omg ids
		if (eventType != EventType.CUSTOM.getValue()) {
			jsonObject.putOpt("omgid", this.omgId);
			jsonObject.putOpt("omgbizid", this.omgBizId);
		}
	}
}
