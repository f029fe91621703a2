/*
 * Captures an addition-type event as a snapshot of app, user, session, network and device values,
 * read from the repositories when the event is created. toJson later turns that snapshot into a
 * JSON string with short keys. It finishes with BaseEvent's shared device fields and omg ids,
 * added through putCommonFields.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.client.repository.CommonInfoRepository;
import com.tencent.odk.client.repository.DeviceInfoRepository;
import com.tencent.odk.client.utils.Logger;

import org.json.JSONObject;

public class AdditionEvent extends BaseEvent {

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
  private String qqNumber;
  private String ipAddress;
  private String deviceId;

  public AdditionEvent(Context context) {
    super(context);
    this.appKey = CommonInfoRepository.getAppKey(context);
    this.userId = CommonInfoRepository.getUserId(context);
    this.mcc = DeviceInfoRepository.getMcc(context);
    this.sessionId = CommonInfoRepository.getSessionId(context);
    this.eventType = EventType.ADDITION.getValue();
    // Whole seconds by integer division, e.g. 1234567 ms gives 1234.
    this.timestamp = System.currentTimeMillis() / 1000;
    this.index = CommonInfoRepository.getIndex(context);
    this.customUserId = CommonInfoRepository.getCustomUserId(context);
    this.userType = CommonInfoRepository.getUserType(context);
    this.appVersion = CommonInfoRepository.getAppVersion(context);
    this.channel = CommonInfoRepository.getChannel(context);
    this.dataTimestamp = CommonInfoRepository.getDataTimestamp(context);
    this.machineId = CommonInfoRepository.getMachineId(context);
    this.qqNumber = CommonInfoRepository.getQqNumber(context);
    this.ipAddress = DeviceInfoRepository.getIpAddress(context);
    this.deviceId = CommonInfoRepository.getDeviceId(context);
  }

  public String toJson() {
    JSONObject jsonObject = new JSONObject();

    try {
      // putOpt skips a null value, so any repository call that returned null leaves its key out;
      // the long fields are boxed and always written.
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
      jsonObject.putOpt("qq", this.qqNumber);
      jsonObject.putOpt("ip", this.ipAddress);
      jsonObject.putOpt("id", this.deviceId);
      jsonObject.putOpt("id", this.deviceId);
      jsonObject.putOpt("sv", "5.0.6");


      // Called last so the shared keys join the same object; ADDITION is not CUSTOM, so the omg
      // ids are included.
      this.putCommonFields(jsonObject, this.eventType);
    } catch (Throwable throwable) {
      Logger.error(throwable.getMessage(), throwable);
    }
    return jsonObject.toString();
  }
}
