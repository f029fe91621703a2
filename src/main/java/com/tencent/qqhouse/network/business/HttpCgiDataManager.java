/*
 * Collects timing and identity data for one backend request in a CgiReport and sends it as a
 * custom analytics event. Callers fill a CgiReport through its setters and markStart/markEnd, then
 * pass it to report. report adds device type, network type, channel and fixed module and
 * sample-rate values, logs every pair as a warning, and hands the Properties to BossSDKManager
 * under the event name itil_cgi_access_quality. Transfer time is derived inside report from the
 * two marks minus the connection time, so markEnd must run before report.
 */
package com.tencent.qqhouse.network.business;

import android.text.TextUtils;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.receiver.NetStatusReceiver;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class HttpCgiDataManager {

    /**
     * Mutable, unsynchronized holder for one request's figures; most string getters pass fields
     * through StringUtils.nullToEmpty, while getConnTime and getTransTime derive their values.
     */
    public static class CgiReport {
        private HttpTag tag;
        private String svrIp;
        private String connTime;
        private String transTime;
        private String domain;
        private String cgi;
        private int retCode;
        private String dataLen;
        private String retryStep;
        private String retryFlag;
        private String msg;

        /**
         * Wall-clock milliseconds set by markStart and markEnd; 0 means the mark was never taken,
         * and getTransTime then returns "0".
         */
        private long startTime;
        private long endTime;

        public void setTag(HttpTag tag) {
            this.tag = tag;
        }

        public void markStart() {
            startTime = System.currentTimeMillis();
        }

        public void markEnd() {
            endTime = System.currentTimeMillis();
        }

        /**
         * Side effect: an empty or null connection time is replaced by "0" in the field itself, so
         * later getRawConnTime calls also return "0".
         */
        public String getConnTime() {
            if (TextUtils.isEmpty(getRawConnTime())) {
                connTime = "0";
            }
            return connTime;
        }

        /**
         * Time between the marks minus the connection time, as a decimal string. With startTime
         * 1000, endTime 1500 and connTime "120" it returns "380". A connTime that Integer.valueOf
         * rejects, such as "12.5", counts as 0 and gives "500". Missing marks, endTime before
         * startTime, or a connection time at least as long as the interval all give "0".
         */
        public String getTransTime() {
            long transTimeLong = 0;
            if (!(startTime == 0 || endTime == 0 || endTime < startTime)) {
                long connTimeLong = 0;
                try {
                    connTimeLong = Integer.valueOf(getConnTime());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if(endTime - startTime - connTimeLong > 0) {
                    transTimeLong = endTime - startTime - connTimeLong;
                }
            }
            return String.valueOf(transTimeLong);
        }

        public String getSvrIp() {
            return StringUtils.nullToEmpty(svrIp);
        }

        public void setSvrIp(String svrIp) {
            this.svrIp = svrIp;
        }

        public void setTransTime(String transTime) {
            this.transTime = transTime;
        }

        // 连接耗时的原始值，null 时为空串
        public String getRawConnTime() {
            return StringUtils.nullToEmpty(connTime);
        }

        public String getDomain() {
            return StringUtils.nullToEmpty(domain);
        }

        public void setConnTime(String connTime) {
            this.connTime = connTime;
        }

        public String getCgi() {
            return StringUtils.nullToEmpty(cgi);
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getDataLen() {
            return StringUtils.nullToEmpty(dataLen);
        }

        public void setCgi(String cgi) {
            this.cgi = cgi;
        }

        public int getRetCode() {
            return retCode;
        }

        public void setRetCode(int retCode) {
            this.retCode = retCode;
        }

        public String getRetryStep() {
            return StringUtils.nullToEmpty(retryStep);
        }

        public void setDataLen(String dataLen) {
            this.dataLen = dataLen;
        }

        public String getRetryFlag() {
            return StringUtils.nullToEmpty(retryFlag);
        }

        public String getMsg() {
            return StringUtils.nullToEmpty(msg);
        }
    }

    /**
     * Screen width goes through DeviceInfoUtils.px2dp; a result above 600 gives "5", and anything
     * else, including exactly 600, gives "2".
     */
    private static final String getDeviceType() {
        return DeviceInfoUtils.px2dp(DeviceInfoUtils.getScreenWidth()) > 600 ? String.valueOf(5)
                : String.valueOf(2);
    }

    /**
     * Reads the static fields kept by NetStatusReceiver: status 1 gives "WIFI", and status 2 maps
     * sub-type 2, 3 or 4 to "2G", "3G" or "4G". Every other status or sub-type leaves "UNKNOWN".
     */
    private static final String getNetType() {
        String netType = "UNKNOWN";
        if(NetStatusReceiver.netStatus == 1) {
            netType = "WIFI";
        } else if(NetStatusReceiver.netStatus  == 2){
            switch(NetStatusReceiver.netSubType) {
                case 0:
                    netType = "UNKNOWN";
                    break;
                case 2:
                    netType = "2G";
                    break;
                case 3:
                    netType = "3G";
                    break;
                case 4:
                    netType = "4G";
                    break;
                default:
                    break;
            }
        }
        return netType;
    }

    /**
     * Each call builds a fresh Properties, so reports share no state; module_id and sample_rate
     * are the same constants in every event.
     */
    public static final void report(CgiReport cgiReport) {

        Properties properties = new Properties();
        properties.setProperty("devtype", getDeviceType());
        properties.setProperty("nettype", getNetType());
        properties.setProperty("svr_ip", cgiReport.getSvrIp());
        properties.setProperty("conn_time", cgiReport.getConnTime());
        properties.setProperty("trans_time", cgiReport.getTransTime());
        properties.setProperty("domain", cgiReport.getDomain());
        properties.setProperty("cgi", cgiReport.getCgi());
        properties.setProperty("retcode", String.valueOf(cgiReport.getRetCode()));
        properties.setProperty("module_id", "0");
        properties.setProperty("data_len", cgiReport.getDataLen());
        properties.setProperty("retry_step", cgiReport.getRetryStep());
        properties.setProperty("retry_flag", cgiReport.getRetryFlag());
        properties.setProperty("market_id", DeviceInfoUtils.getChannel());
        properties.setProperty("sample_rate", "1.0");
        properties.setProperty("msg", cgiReport.getMsg());

        // Properties is a Hashtable, so the log line lists the pairs in hash order, not insertion
        // order, each written as "key = value;".
        StringBuilder stringBuilder = new StringBuilder();
        Iterator iter = properties.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            stringBuilder.append(entry.getKey() + " = " + entry.getValue() + ";");
        }
        LogUtils.logWarn("HttpCgiDataManager", stringBuilder.toString());
        
        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "itil_cgi_access_quality", properties);
    }

}
