/*
 * Collects the common properties sent with statistics reports: device identifiers, the logged-in
 * account, OS and device details, a fixed channel, the current call type and the current and
 * previous page ids. Callers pass whether the event came from the user or the system, and
 * buildProperties builds a fresh Properties object on each call. The static callType is read at
 * build time, so a call to setCallType affects every later report until it is set again.
 */
package com.tencent.qqhouse.config;

import com.tencent.qqhouse.QQHouseApplication;
import com.tencent.qqhouse.login.LoginManager;
import com.tencent.qqhouse.utils.KeyboardUtils;
import com.tencent.qqhouse.utils.MoneyFormatter;

import java.util.Properties;

public class Statistics {
    /**
     * Marks how the app was entered; buildProperties writes the constant's name(), so "self" or
     * "push", under "calltype".
     */
    public static enum CallType {
        self, push
    }

    public static enum IsAuto {
        /**
         * toString returns the number, not the name, so USER is reported as "1" and SYSTEM as "0"
         * under "is_auto".
         */
        USER(1), SYSTEM(0);

        private int index;

        IsAuto(int idx) {
            this.index = idx;
        }

        @Override
        public String toString() {
            return String.valueOf(index);
        }
    }

    /**
     * Shared by all callers; it starts as self and only setCallType changes it.
     */
    private static CallType callType = CallType.self;

    public static final Properties buildProperties(IsAuto auto) {
        Properties commProperties = new Properties();
        commProperties.setProperty("omgid", "");
        commProperties.setProperty("omgbizid", "");
        commProperties.setProperty("imei", MoneyFormatter.orEmpty(KeyboardUtils.getDeviceId()));
        // "guid" is filled from the same device id as "imei", so both keys carry one value.
        commProperties.setProperty("guid", MoneyFormatter.orEmpty(KeyboardUtils.getDeviceId()));
        commProperties.setProperty("idfa", ""); // IOS only
        commProperties.setProperty("idfv", ""); // IOS only
        // The login info is checked for null before its uin is read, so a logged-out user gets an
        // empty "qq" value instead of a NullPointerException.
        commProperties.setProperty("qq",
                LoginManager.getInstance().getLoginInfo() == null ? ""
                        : MoneyFormatter.orEmpty(LoginManager.getInstance().getLoginInfo().getUin()));
        commProperties.setProperty("wx_openid", "");
        commProperties.setProperty("os_name", "Android");
        commProperties.setProperty("os_version", MoneyFormatter.orEmpty(KeyboardUtils.getOsVersion()));
        commProperties.setProperty("device_model", MoneyFormatter.orEmpty(KeyboardUtils.getDeviceModel()));
        commProperties.setProperty("device_factory", MoneyFormatter.orEmpty(KeyboardUtils.getDeviceFactory()));
        commProperties.setProperty("channel_id", MoneyFormatter.orEmpty("71"));
        commProperties.setProperty("calltype", MoneyFormatter.orEmpty(callType.name()));
        commProperties.setProperty("is_auto", MoneyFormatter.orEmpty(auto.toString()));
        commProperties.setProperty("page_id", MoneyFormatter.orEmpty(QQHouseApplication.getInstance().pageId));
        commProperties.setProperty("ref_page_id", MoneyFormatter.orEmpty(QQHouseApplication.getInstance().refPageId));
        return commProperties;
    }

    public static final void setCallType(CallType ctType) {
        callType = ctType;
    }
}
