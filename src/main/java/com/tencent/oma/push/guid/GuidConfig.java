/*
 * Holds process-wide static settings read by GuidClient. isDebugEnable is true when the flag is
 * set or the mode is DEBUG, so RELEASE mode still logs debug lines once the flag is on.
 */
package com.tencent.oma.push.guid;

/**
 * GUID 客户端配置：运行模式、GUID 服务域名和调试开关
 */
public class GuidConfig {
    private static volatile Mode runningMode = Mode.RELEASE;
    private static volatile String guidDomain;
    private static volatile boolean debugEnable;

    public static Mode getRunningMode() {
        return runningMode;
    }

    public static void setRunningMode(Mode mode) {
        runningMode = mode;
    }

    public static String getGuidDomain() {
        return guidDomain;
    }

    public static void setGuidDomain(String domain) {
        guidDomain = domain;
    }

    public static boolean isDebugEnable() {
        return debugEnable || runningMode == Mode.DEBUG;
    }

    public static void setDebugEnable(boolean enabled) {
        debugEnable = enabled;
    }
}
