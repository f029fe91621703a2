// Stand-in for the MTA stat SDK's interface-quality record (com.tencent.stat.StatAppMonitor): the
// values that StatService.reportAppMonitorStat takes.
package com.tencent.stat;

public class StatAppMonitor {

    private final String interfaceName;
    private final int resultType;
    private final int returnCode;
    private final long reqSize;
    private final long respSize;
    private final long millisecondsConsume;
    private final int sampling;

    public StatAppMonitor(String interfaceName, int resultType, int returnCode, long reqSize,
                          long respSize, long millisecondsConsume, int sampling) {
        this.interfaceName = interfaceName;
        this.resultType = resultType;
        this.returnCode = returnCode;
        this.reqSize = reqSize;
        this.respSize = respSize;
        this.millisecondsConsume = millisecondsConsume;
        this.sampling = sampling;
    }

    @Override
    public String toString() {
        return interfaceName + " result=" + resultType + " code=" + returnCode + " req="
                + reqSize + " resp=" + respSize + " ms=" + millisecondsConsume + " sampling="
                + sampling;
    }
}
