// Stand-in for the MTA stat SDK's send strategies (com.tencent.stat.StatReportStrategy).
package com.tencent.stat;

public enum StatReportStrategy {
    INSTANT, ONLY_WIFI, BATCH, APP_LAUNCH, DEVELOPER, PERIOD, ONLY_WIFI_NO_CACHE
}
