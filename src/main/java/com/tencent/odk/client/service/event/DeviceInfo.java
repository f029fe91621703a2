/*
 * Collects a wide snapshot of device, build and app details to attach to error reports. Unlike the
 * event classes, it does not extend BaseEvent, and its toJson returns a JSONObject rather than a
 * string. ErrorEvent builds one for certain error types and embeds its string form. Values come
 * from the repository classes. A few are derived by splitting strings, and several are read
 * straight from android.os.Build.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;
import android.os.Build;

import com.tencent.odk.client.repository.CommonInfoRepository;
import com.tencent.odk.client.repository.DeviceInfoRepository;
import com.tencent.odk.client.utils.Logger;

import org.json.JSONObject;

public class DeviceInfo {

	private String qqNumber;
	private String sdkVersion;
	private String manufacturer;
	private String model;
	private String operator;
	private long networkType;
	private long osType;
	private String osVersion;
	private String language;
	private String screenResolution;
	private long jailbreak;
	private String storageDetail;
	private String accessPointName;
	private String packageName;
	private String threadName;
	private String cpuInfo;
	private String ramInfo;
	private String freeRam;
	private String romInfo;
	private String source;
	private String battery;
	private String osName;
	private String carrier;
	private String osDisplay;
	private String product;
	private String buildTags;
	private String buildId;
	private String launchChannel;
	private String timeZone;
	private String cpuAbi;
	private String country;
	private String appVersion;
	private String userId;
	private String fingerprint;

	/**
	 * Reads every value eagerly, so the snapshot reflects the device when the error is recorded,
	 * not when it is sent.
	 */
	public DeviceInfo(Context context, Thread thread) {
		this.qqNumber = CommonInfoRepository.getQqNumber(context);
		this.sdkVersion = DeviceInfoRepository.getSdkVersion(context);
		this.manufacturer = DeviceInfoRepository.getManufacturer(context);
		this.model = DeviceInfoRepository.getModel(context);
		this.operator = DeviceInfoRepository.getOperator(context);
		this.networkType = DeviceInfoRepository.getNetworkType(context);
		this.osType = DeviceInfoRepository.getOsType(context);
		this.osVersion = DeviceInfoRepository.getOsVersion(context);
		this.language = DeviceInfoRepository.getLanguage(context);
		this.screenResolution = DeviceInfoRepository.getScreenResolution(
				context);
		this.jailbreak = DeviceInfoRepository.getJailbreak(context);
		this.storageDetail = DeviceInfoRepository.getStorageDetail(context);
		this.accessPointName = DeviceInfoRepository.getAccessPointName(context);
		this.packageName = DeviceInfoRepository.getPackageName(context);
		// Defaults to the empty string, so a null thread still yields a thn key rather than
		// dropping it.
		this.threadName = "";

		if (thread != null) {
			this.threadName = thread.getName();
		}

		this.cpuInfo = DeviceInfoRepository.getCpuInfo(context);
		this.ramInfo = DeviceInfoRepository.getRamInfo(context);

		if (this.ramInfo != null) {
			// Keeps the text before the first slash, e.g. "512/2048" gives "512"; text with no
			// slash is kept whole, and a null ramInfo gives the empty string.
			this.freeRam = this.ramInfo.split("/")[0];
		} else {
			this.freeRam = "";
		}

		this.romInfo = DeviceInfoRepository.getRomInfo(context);

		if (this.romInfo != null) {
			// Same split as for RAM: the first slash-separated item, e.g. "100/200" gives "100"; a
			// null romInfo leaves source empty.
			String[] items = this.romInfo.split("/");
			this.source = items[0];
		} else {
			this.source = "";
		}

		// battery and carrier are always the empty string here, so their keys are sent but carry
		// no data.
		this.battery = "";
		// These fields read android.os.Build constants directly rather than going through
		// DeviceInfoRepository.
		this.osName = Build.VERSION.RELEASE;
		this.carrier = "";
		this.osDisplay = Build.DISPLAY;
		this.product = Build.PRODUCT;
		this.buildTags = Build.TAGS;
		this.buildId = Build.ID;
		this.launchChannel = DeviceInfoRepository.getLaunchChannel(context);
		this.timeZone = DeviceInfoRepository.getTimeZone(context);
		this.cpuAbi = Build.CPU_ABI;
		this.country = DeviceInfoRepository.getCountryName(context);
		this.fingerprint = Build.FINGERPRINT;
		this.appVersion = CommonInfoRepository.getAppVersion(context);
		this.userId = CommonInfoRepository.getUserId(context);
	}

	/**
	 * Returns the object itself so the caller can nest or stringify it; on any failure the partly
	 * filled object is returned after logging.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();

		try {
			// Null values such as a missing ramInfo or romInfo are skipped by putOpt, while the
			// empty-string defaults set above are always written.
			jsonObject.putOpt("av", this.appVersion);
			jsonObject.putOpt("ui", this.userId);
			jsonObject.putOpt("qq", this.qqNumber);
			jsonObject.putOpt("sv", this.sdkVersion);
			jsonObject.putOpt("mf", this.manufacturer);
			jsonObject.putOpt("md", this.model);
			jsonObject.putOpt("op", this.operator);
			jsonObject.putOpt("tn", this.networkType);
			jsonObject.putOpt("os", this.osType);
			jsonObject.putOpt("ov", this.osVersion);
			jsonObject.putOpt("lg", this.language);
			jsonObject.putOpt("sr", this.screenResolution);
			jsonObject.putOpt("jb", this.jailbreak);
			jsonObject.putOpt("sd", this.storageDetail);
			jsonObject.putOpt("apn", this.accessPointName);
			jsonObject.putOpt("pcn", this.packageName);
			jsonObject.putOpt("thn", this.threadName);
			jsonObject.putOpt("cpu", this.cpuInfo);
			jsonObject.putOpt("ram", this.ramInfo);
			jsonObject.putOpt("fram", this.freeRam);
			jsonObject.putOpt("rom", this.romInfo);
			jsonObject.putOpt("from", this.source);
			jsonObject.putOpt("bat", this.battery);
			jsonObject.putOpt("osn", this.osName);
			jsonObject.putOpt("crt", this.carrier);
			jsonObject.putOpt("osd", this.osDisplay);
			jsonObject.putOpt("prod", this.product);
			jsonObject.putOpt("tags", this.buildTags);
			jsonObject.putOpt("fram", this.freeRam);
			jsonObject.putOpt("id", this.buildId);
			jsonObject.putOpt("lch", this.launchChannel);
			jsonObject.putOpt("tz", this.timeZone);
			jsonObject.putOpt("abi", this.cpuAbi);
			jsonObject.putOpt("cn", this.country);
			jsonObject.putOpt("fng", this.fingerprint);

		} catch (Throwable throwable) {
			Logger.error(throwable.getMessage(), throwable);
		}
		return jsonObject;
	}
}
