/*
 * Builds a custom analytics event from a name, an optional argument array and optional properties.
 * The constructor also joins these into a parameter string that serves as the lookup key for a
 * stored duration in EventRepository. buildParamString produces the identical string statically,
 * so callers can compute the same key without creating an event. toJson serializes the snapshot
 * and adds arguments and properties only when present. Because the type is CUSTOM, putCommonFields
 * leaves out the omg ids.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.client.repository.CommonInfoRepository;
import com.tencent.odk.client.repository.DeviceInfoRepository;
import com.tencent.odk.client.repository.EventRepository;
import com.tencent.odk.client.utils.Logger;

import java.util.Arrays;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomEvent extends BaseEvent {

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
  private String eventName;
  private JSONArray arguments;
  private JSONObject keyValues;
  private String ipAddress;
  private String deviceId;
  private String paramString;
  private long duration;

  public CustomEvent(Context context, String eventName, String[] arguments,
      Properties properties) {
    super(context);

    StringBuilder builder = new StringBuilder();

    // StringBuilder writes a null name as the text "null", so the key still forms, whereas "ei" is
    // later omitted because putOpt skips null.
    builder.append(eventName);

    this.appKey = CommonInfoRepository.getAppKey(context);
    this.userId = CommonInfoRepository.getUserId(context);
    this.mcc = DeviceInfoRepository.getMcc(context);
    this.sessionId = CommonInfoRepository.getSessionId(context);
    this.eventType = EventType.CUSTOM.getValue();
    this.timestamp = System.currentTimeMillis() / 1000;
    this.index = CommonInfoRepository.getIndex(context);
    this.customUserId = CommonInfoRepository.getCustomUserId(context);
    this.userType = CommonInfoRepository.getUserType(context);
    this.appVersion = CommonInfoRepository.getAppVersion(context);
    this.channel = CommonInfoRepository.getChannel(context);
    this.dataTimestamp = CommonInfoRepository.getDataTimestamp(context);
    this.machineId = CommonInfoRepository.getMachineId(context);
    this.eventName = eventName;
    // Null or empty arguments add nothing and leave this.arguments null; e.g. name "buy" with
    // arguments {"a","b"} gives buy,["a","b"].
    if (arguments != null && arguments.length > 0) {
      this.arguments = new JSONArray(Arrays.asList(arguments));
      builder.append(",").append(this.arguments.toString());
    }
    // Properties become a JSON object appended after a comma; with no arguments the name is
    // followed directly by the object, e.g. buy,{"k":"v"}.
    if (properties != null && properties.size() > 0) {
      this.keyValues = new JSONObject(properties);
      builder.append(",").append(this.keyValues.toString());
    }
    this.ipAddress = DeviceInfoRepository.getIpAddress(context);
    this.deviceId = CommonInfoRepository.getDeviceId(context);

    this.paramString = builder.toString();

    // The duration is looked up by this exact string; any change to its format must be mirrored in
    // buildParamString or the two keys stop matching.
    this.duration = EventRepository.getDuration(context, this.paramString);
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
      jsonObject.putOpt("ei", this.eventName);
      jsonObject.putOpt("du", this.duration);
      jsonObject.putOpt("ip", this.ipAddress);
      jsonObject.putOpt("id", this.deviceId);
      jsonObject.putOpt("sv", "5.0.6");

      if (arguments != null && arguments.length() > 0) {
        jsonObject.putOpt("ar", this.arguments);
      }
      if (this.keyValues != null && this.keyValues.length() > 0) {
        jsonObject.putOpt("kv", this.keyValues);
      }
      this.putCommonFields(jsonObject, this.eventType);
    } catch (Throwable throwable) {
      Logger.error(throwable.getMessage(), throwable);
    }
    return jsonObject.toString();
  }

  /**
   * Must stay character-for-character equal to the constructor's key building, since both index
   * the same stored durations.
   */
  public static String buildParamString(String eventName, String[] arguments,
      Properties properties) {
    StringBuilder builder = new StringBuilder();

    builder.append(eventName);

    if (arguments != null && arguments.length > 0) {
      JSONArray jsonArray = new JSONArray(Arrays.asList(arguments));
      builder.append(",").append(jsonArray.toString());
    }
    if (properties != null && properties.size() > 0) {
      JSONObject keyValues = new JSONObject(properties);
      builder.append(",").append(keyValues.toString());
    }

    return builder.toString();
  }

  /**
   * Replaces the duration read from EventRepository in the constructor; it only affects toJson
   * output produced afterwards.
   */
  public void setDuration(long duration) {
    this.duration = duration;
  }
}
