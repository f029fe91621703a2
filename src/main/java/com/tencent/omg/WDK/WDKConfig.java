/*
 * Static configuration facade that sends each setting to two statistics back ends, OdkConfig and
 * StatConfig, and GUID settings to GuidConfig or GuidClient. The one-argument custom property
 * lookup and the mid lookup prefer StatConfig and fall back to OdkConfig. The only state of its
 * own is whether a GUID domain has been set, which WDKService reads through isGuidInUse to decide
 * whether GUIDs are attached to events and reported. Report URL setters also go through
 * WDKService, so its cached URL and both back ends stay in step.
 */
package com.tencent.omg.WDK;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.odk.OdkConfig;
import com.tencent.odk.OdkService;
import com.tencent.oma.push.guid.GuidClient;
import com.tencent.oma.push.guid.GuidConfig;
import com.tencent.oma.push.guid.Mode;
import com.tencent.stat.StatConfig;

import java.util.HashMap;
import java.util.Map;

public class WDKConfig
{
  public static final int APP_LAUNCH = 4;
  public static final int BATCH = 3;
  public static final int DEBUG = 1;
  public static final int DEVELOPER = 5;
  public static final int FATAL = 4;
  public static final int INFO = 2;
  public static final int INSTANT = 1;
  public static final int ONLY_WIFI = 2;
  public static final int PERIOD = 6;
  public static final int TRACE = 0;
  public static final int WARNING = 3;
  @SuppressLint({"UseSparseArrays"})
  private static final Map<Integer, Integer> strategy = new HashMap<>();
  /**
   * Starts false and turns true once setGuidDomain runs; nothing here clears it, so GUID handling
   * in WDKService stays on from then on. It is volatile so a thread calling WDKService sees the
   * change.
   */
  private static volatile boolean isGuidDomainSet;
  
  static
  {
    strategy.put(1, 0);
    strategy.put(2, 2);
    strategy.put(3, 2);
    strategy.put(4, 1);
    strategy.put(5, 0);
    strategy.put(6, 2);
    isGuidDomainSet = false;
  }
  
  public static String getCustomProperty(String key)
  {
    String statValue = StatConfig.getCustomProperty(key);
    String value = statValue;
    // Only a null from StatConfig falls back to OdkConfig; an empty string from StatConfig is
    // returned as is.
    if (statValue == null) {
      value = OdkConfig.getCustomProperty(key);
    }
    return value;
  }
  
  public static boolean getDebugSwitch(String key)
  {
    // True only for the exact value "1"; a missing key defaults to "0" and so reads as false, as
    // does any other value such as "true".
    return "1".equals(OdkConfig.getCustomProperty(key, "0"));
  }
  
  public static String getCustomProperty(String key, String defaultValue)
  {
    // Unlike the one-argument overload, StatConfig is not consulted here.
    return OdkConfig.getCustomProperty(key, defaultValue);
  }
  
  public static Mode getRunningMode()
  {
    return GuidConfig.getRunningMode();
  }
  
  public static void setRunningMode(Mode mode)
  {
    GuidConfig.setRunningMode(mode);
  }
  
  public static void setGuidDomain(String domain)
  {
    // The domain is handed on before the flag is raised, so once isGuidInUse returns true,
    // GuidConfig already holds a domain.
    GuidConfig.setGuidDomain(domain);
    isGuidDomainSet = true;
  }
  
  static boolean isGuidInUse()
  {
    return isGuidDomainSet;
  }
  
  public static String getGuidDomain()
  {
    return GuidConfig.getGuidDomain();
  }
  
  public static void setLogReportDomain(String domain)
  {
    GuidClient.setLogReportDomain(domain);
  }
  
  public static boolean init(Context context)
  {
    // StatConfig is initialised first; the returned value comes from OdkService.init alone.
    StatConfig.init(context);
    return OdkService.init(context);
  }
  
  public static String getMid(Context context)
  {
    String mid = StatConfig.getMid(context);
    // TextUtils.isEmpty treats both null and "" as missing, so either falls back to OdkConfig's
    // mid.
    if (TextUtils.isEmpty(mid)) {
      return OdkConfig.getMid(context);
    }
    return mid;
  }
  
  public static void setAppKey(String appKey)
  {
    // Like most setters below, the same value is written to both OdkConfig and StatConfig so the
    // two back ends are configured alike.
    OdkConfig.setAppKey(appKey);
    StatConfig.setAppKey(appKey);
  }
  
  public static void setAutoExceptionCaught(boolean enabled)
  {
    OdkConfig.setAutoExceptionCaught(enabled);
    StatConfig.setAutoExceptionCaught(enabled);
  }
  
  public static void setCustomUserId(Context context, String userId)
  {
    OdkConfig.setCustomUserId(context, userId);
    StatConfig.setCustomUserId(context, userId);
  }
  
  public static void setDebugEnable(boolean enabled)
  {
    // Logged with Log.e under "debug_tag" on every call, before the three back ends are switched.
    Log.e("debug_tag", "debug flag = " + enabled);
    OdkConfig.setDebugEnable(enabled);
    StatConfig.setDebugEnable(enabled);
    GuidConfig.setDebugEnable(enabled);
  }
  
  public static void setEnableConcurrentProcess(boolean enabled)
  {
    OdkConfig.setEnableConcurrentProcess(enabled);
    StatConfig.setEnableConcurrentProcess(enabled);
  }
  
  public static void setEnableSmartReporting(boolean enabled)
  {
    OdkConfig.setEnableSmartReporting(enabled);
    StatConfig.setEnableSmartReporting(enabled);
  }
  
  public static void setEnableStatService(boolean enabled)
  {
    OdkConfig.setEnableStatService(enabled);
    StatConfig.setEnableStatService(enabled);
  }
  
  public static void setInstallChannel(String channel)
  {
    OdkConfig.setInstallChannel(channel);
    StatConfig.setInstallChannel(channel);
  }
  
  public static void setMaxBatchReportCount(int count)
  {
    OdkConfig.setMaxStoreEventCount(count);
    StatConfig.setMaxStoreEventCount(count);
  }
  
  public static void setMaxParallelTimmingEvents(int count)
  {
    OdkConfig.setMaxParallelTimmingEvents(count);
    StatConfig.setMaxParallelTimmingEvents(count);
  }
  
  public static void setMaxSendRetryCount(int count)
  {
    OdkConfig.setMaxSendRetryCount(count);
    StatConfig.setMaxSendRetryCount(count);
  }
  
  public static void setMaxSessionStatReportCount(int count)
  {
    OdkConfig.setMaxSessionStatReportCount(count);
    StatConfig.setMaxSessionStatReportCount(count);
  }
  
  public static void setMaxStoreEventCount(int count)
  {
    OdkConfig.setMaxStoreEventCount(count);
    StatConfig.setMaxStoreEventCount(count);
  }
  
  public static void setSendPeriodMinutes(int minutes)
  {
    OdkConfig.setSendPeriodMinutes(minutes);
    StatConfig.setSendPeriodMinutes(minutes);
  }
  
  public static void setStateReportDomain(String domain)
  {
    // WDKService turns the domain into a full report URL, caches it and applies it to both back
    // ends.
    WDKService.setReportDomain(domain);
  }
  
  public static void setStatReportUrl(String url)
  {
    OdkConfig.setStatReportUrl(url);
    StatConfig.setStatReportUrl(url);
    // Once WDKService stores url as its chosen URL, its lazy selection by app key is skipped, so
    // this URL stays in effect for both back ends.
    WDKService.setReportUrl(url);
  }
  
  public static void setStatSendStrategy(int strategyType) {}
  
  public static void setStatSendStrategy(Context context, int strategyType) {}
}
