/*
 * Thin subclass of MonitorInfo whose constructors pass their arguments unchanged to the
 * superclass, giving callers a WDK-named type for WDKService.reportAppMonitorStat.
 */
package com.tencent.omg.WDK;

import com.tencent.odk.MonitorInfo;

public class WDKAppMonitorStat extends MonitorInfo
{
  public WDKAppMonitorStat(String interfaceName)
  {
    super(interfaceName);
  }
  
  public WDKAppMonitorStat(String interfaceName, int resultType, int returnCode, long reqSize, long respSize, long millisecondsConsume, int sampling)
  {
    super(interfaceName, resultType, returnCode, reqSize, respSize, millisecondsConsume, sampling);
  }
}
