/*
 * Carries one interface-monitoring measurement, which is set once by a constructor and read
 * through getters. OdkService.testSpeed builds one for each connection attempt, with resultType 0
 * for a successful connect and 1 for a failed one.
 */
package com.tencent.odk;

/**
 * 接口监控统计信息：接口名、结果类型、返回码、请求/响应大小、耗时和采样率
 */
public class MonitorInfo {
    private String interfaceName;
    private int resultType;
    private int returnCode;
    private long reqSize;
    private long respSize;
    private long millisecondsConsume;
    /**
     * Stays 1 when the one-argument constructor is used, and the other numeric fields then keep
     * their default of 0.
     */
    private int sampling = 1;

    public MonitorInfo(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    /**
     * Every value is stored unchecked, so a zero or negative sampling or size passes through
     * unchanged.
     */
    public MonitorInfo(String interfaceName, int resultType, int returnCode, long reqSize,
                       long respSize, long millisecondsConsume, int sampling) {
        this.interfaceName = interfaceName;
        this.resultType = resultType;
        this.returnCode = returnCode;
        this.reqSize = reqSize;
        this.respSize = respSize;
        this.millisecondsConsume = millisecondsConsume;
        this.sampling = sampling;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public int getResultType() {
        return resultType;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public long getReqSize() {
        return reqSize;
    }

    public long getRespSize() {
        return respSize;
    }

    public long getMillisecondsConsume() {
        return millisecondsConsume;
    }

    public int getSampling() {
        return sampling;
    }
}
