/*
 * Static facade that forwards each tracking, session and error call to both OdkService and
 * StatService, most of them after making sure a report URL has been chosen. The URL is picked from
 * the app key on the first setReportUrl(Context) call and cached in chooseUrl; an explicit
 * setReportUrl or setReportDomain call fills the cache and so takes precedence. When WDKConfig
 * says a GUID domain is set, event arguments and properties get the GUID added, and onPause and
 * onResume send GUID reports for both back ends' mids. Until a URL is cached, a missing app key
 * makes the URL-choosing calls throw a RuntimeException.
 */
package com.tencent.omg.WDK;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.MonitorInfo;
import com.tencent.odk.OdkConfig;
import com.tencent.odk.OdkService;
import com.tencent.oma.push.guid.GuidCallBack;
import com.tencent.oma.push.guid.GuidClient;
import com.tencent.oma.push.guid.GuidSdkException;
import com.tencent.stat.StatAppMonitor;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

import java.util.Map;
import java.util.Properties;

public class WDKService
{
  private static final String DEFAULT_URL = "http://report.example:80/mstat/report";
  private static final String VIDEO_APHONE_APPKEY = "APHONE_APPKEY_PLACEHOLDER";
  private static final String VIDEO_IPHONE_APPKEY = "IPHONE_APPKEY_PLACEHOLDER";
  private static final String VIDEO_TV_APPKEY = "TV_APPKEY_PLACEHOLDER";
  private static final String VIDEO_TV_URL = "http://tv-report.example:80/mstat/report";
  private static final String VIDEO_URL = "http://video-report.example:80/mstat/report";
  /**
   * null means no URL has been chosen yet; once set it is never cleared, so setReportUrl(Context)
   * selects at most once.
   */
  private static volatile String chooseUrl = null;
  
  static
  {
    // Runs when the class loads, so StatService is set to instant sending with concurrent
    // processes enabled before any method here reaches it.
    StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
    StatConfig.setEnableConcurrentProcess(true);
  }
  
  public static void commitEvents(Context context, int maxNumber)
  {
    StatService.commitEvents(context, maxNumber);
  }
  
  // Appends the GUID to the event arguments when GUID reporting is in use.
  private static String[] insertGuid(Context context, String[] args)
  {
    // A "0" GUID or a failed lookup leaves args unchanged. With a GUID, it is appended as a new
    // last element ({"a","b"} becomes {"a","b",guid}) without modifying the caller's array. Null
    // or empty args come back as {guid}.
    if (WDKConfig.isGuidInUse())
    {
      // Makes sure a URL is chosen even when the caller already did so; after the first selection
      // this returns at once.
      setReportUrl(context);
      GuidClient guidClient = GuidClient.getInstance();
      String guid = null;
      try
      {
        // A GuidSdkException is swallowed and leaves guid null, so the event is still reported,
        // just without the GUID.
        guid = guidClient.getGuid(context);
      }
      catch (GuidSdkException ignored) {}
      if ((guid != null) && (!guid.equals("0")))
      {
        if ((args != null) && (args.length > 0))
        {
          String[] withGuid = new String[args.length + 1];
          System.arraycopy(args, 0, withGuid, 0, args.length);
          withGuid[(withGuid.length - 1)] = guid;
          args = withGuid;
        }
        else
        {
          args = new String[] { guid };
        }
      }
    }
    return args;
  }
  
  // Stores the GUID under "omaid" when GUID reporting is in use.
  private static void insertGuid(Context context, Properties properties)
  {
    if (WDKConfig.isGuidInUse())
    {
      setReportUrl(context);
      GuidClient guidClient = GuidClient.getInstance();
      String guid = null;
      try
      {
        guid = guidClient.getGuid(context);
      }
      catch (GuidSdkException ignored) {}
      // Null properties are tolerated; an existing "omaid" entry is replaced, and the caller's
      // Properties object is changed in place.
      if ((guid != null) && (!guid.equals("0")) && (properties != null)) {
        properties.put("omaid", guid);
      }
    }
  }
  
  public static void initGuidService(Context context, String unused)
    throws GuidSdkException
  {
    // The GUID client is initialised with OdkConfig's app key, and useAppKey() runs before init,
    // as in the other public GUID calls here.
    String appKey = OdkConfig.getAppKey(context);
    GuidClient guidClient = GuidClient.getInstance();
    GuidClient.useAppKey();
    guidClient.init(context, appKey);
  }
  
  public static void onCreate() {}
  
  public static void onPause(Context context)
  {
    // Both back ends are paused before the GUID reports; unlike onResume, no check for a "0" GUID
    // is made here.
    setReportUrl(context);
    OdkService.onPause(context);
    StatService.onPause(context);
    if (WDKConfig.isGuidInUse())
    {
      GuidClient guidClient = GuidClient.getInstance();
      GuidClient.useAppKey();
      // One report for each back end's mid.
      guidClient.reportAsync(context, OdkConfig.getMid(context), null, null);
      guidClient.reportAsync(context, StatConfig.getMid(context), null, null);
    }
  }
  
  public static void onResume(Context context)
  {
    setReportUrl(context);
    OdkService.onResume(context);
    StatService.onResume(context);
    if (WDKConfig.isGuidInUse())
    {
      try
      {
        // Uses the synchronous lookup; a "0" GUID skips the reports, and a GuidSdkException is
        // swallowed so resuming still completes.
        if (!getGuid(context).equals("0"))
        {
          GuidClient guidClient = GuidClient.getInstance();
          GuidClient.useAppKey();
          guidClient.reportAsync(context, OdkConfig.getMid(context), null, null);
          guidClient.reportAsync(context, StatConfig.getMid(context), null, null);
        }
      }
      catch (GuidSdkException ignored) {}
    }
  }
  
  public static void registerGuid(Context context, String userId)
    throws GuidSdkException
  {
    GuidClient guidClient = GuidClient.getInstance();
    GuidClient.useAppKey();
    // The registration pairs userId with OdkConfig's mid only, not StatConfig's.
    guidClient.registerGuid(context, userId, OdkConfig.getMid(context));
  }
  
  // Chooses the report URLs from the configured app key the first time it is needed.
  private static synchronized void setReportUrl(Context context)
  {
    // Synchronized and null-checked so selection runs once; an earlier setReportUrl(String) leaves
    // chooseUrl non-null and prevents it entirely.
    if (chooseUrl == null)
    {
      String appKey = OdkConfig.getAppKey(context);
      if (TextUtils.isEmpty(appKey)) {
        // Thrown only while no URL is cached; every tracking path that calls this method fails
        // until an app key is configured or a URL is set explicitly.
        throw new RuntimeException("appkey is null");
      }
      // Every branch assigns the same collection URL, so OdkConfig receives that URL whatever the
      // app key is.
      if ((!appKey.equals(VIDEO_APHONE_APPKEY)) && (!appKey.equals(VIDEO_IPHONE_APPKEY)))
      {
        if (appKey.equals(VIDEO_TV_APPKEY)) {
          chooseUrl = "http://kv-collect.example/mkvcollect";
        } else {
          chooseUrl = "http://kv-collect.example/mkvcollect";
        }
      }
      else
      {
        chooseUrl = "http://kv-collect.example/mkvcollect";
      }
      OdkConfig.setStatReportUrl(chooseUrl);
      // chooseUrl is then reassigned by app key for StatConfig: VIDEO_APHONE_APPKEY or
      // VIDEO_IPHONE_APPKEY give VIDEO_URL, VIDEO_TV_APPKEY gives VIDEO_TV_URL, any other key
      // DEFAULT_URL; this second value is the one that stays cached.
      if ((!appKey.equals(VIDEO_APHONE_APPKEY)) && (!appKey.equals(VIDEO_IPHONE_APPKEY)))
      {
        if (appKey.equals(VIDEO_TV_APPKEY)) {
          chooseUrl = VIDEO_TV_URL;
        } else {
          chooseUrl = DEFAULT_URL;
        }
      }
      else
      {
        chooseUrl = VIDEO_URL;
      }
      StatConfig.setStatReportUrl(chooseUrl);
    }
  }
  
  public static synchronized void setReportDomain(String domain)
  {
    if (TextUtils.isEmpty(domain)) {
      throw new RuntimeException("domain is empty or null");
    }
    setReportUrl("http://" + domain + ":80/mstat/report");
  }
  
  public static synchronized void setReportUrl(String url)
  {
    if (url == null) {
      throw new RuntimeException("report url is null");
    }
    // Replaces any lazily chosen URL and gives both back ends the same URL, whereas
    // setReportUrl(Context) gives them different ones.
    chooseUrl = url;
    OdkConfig.setStatReportUrl(chooseUrl);
    StatConfig.setStatReportUrl(chooseUrl);
  }
  
  public static void startNewSession(Context context)
  {
    setReportUrl(context);
    OdkService.startNewSession(context);
    StatService.startNewSession(context);
  }
  
  public static void testSpeed(Context context)
  {
    setReportUrl(context);
    OdkService.testSpeed(context);
    StatService.testSpeed(context);
  }
  
  public static void testSpeed(Context context, Map<String, Integer> domainToPort)
  {
    setReportUrl(context);
    OdkService.testSpeed(context, domainToPort);
    StatService.testSpeed(context, domainToPort);
  }
  
  public static void trackAppDebugLog(Context context, int level, String fileName, String funcName, String logMsg)
  {
    setReportUrl(context);
    Properties properties = new Properties();
    // Properties.setProperty rejects null values, so fileName, funcName and logMsg must all be
    // non-null.
    properties.setProperty("level", Integer.toString(level));
    properties.setProperty("fileName", fileName);
    properties.setProperty("funcName", funcName);
    properties.setProperty("logMsg", logMsg);
    insertGuid(context, properties);
    OdkService.trackCustomKVEvent(context, "appdebug_event", properties);
    StatService.trackCustomKVEvent(context, "appdebug_event", properties);
  }
  
  /**
   * Page tracking and reportQQ do not call setReportUrl(Context), so they never reach its
   * missing-app-key exception.
   */
  public static void trackBeginPage(Context context, String pageName)
  {
    OdkService.trackBeginPage(context, pageName);
    StatService.trackBeginPage(context, pageName);
  }
  
  public static void trackCustomBeginEvent(Context context, String eventId, String... args)
  {
    setReportUrl(context);
    // args is replaced by the possibly longer array so both services receive the same arguments.
    args = insertGuid(context, args);
    OdkService.trackCustomBeginEvent(context, eventId, args);
    StatService.trackCustomBeginEvent(context, eventId, args);
  }
  
  public static void trackCustomBeginKVEvent(Context context, String eventId, Properties properties)
  {
    setReportUrl(context);
    insertGuid(context, properties);
    OdkService.trackCustomBeginKVEvent(context, eventId, properties);
    StatService.trackCustomBeginKVEvent(context, eventId, properties);
  }
  
  public static void trackCustomEndEvent(Context context, String eventId, String... args)
  {
    setReportUrl(context);
    String[] argsWithGuid = insertGuid(context, args);
    // Each service gets its own array: OdkService a fresh insertGuid result, StatService the one
    // computed just above.
    OdkService.trackCustomEndEvent(context, eventId, insertGuid(context, args));
    StatService.trackCustomEndEvent(context, eventId, argsWithGuid);
  }
  
  public static void trackCustomEndKVEvent(Context context, String eventId, Properties properties)
  {
    setReportUrl(context);
    insertGuid(context, properties);
    OdkService.trackCustomEndKVEvent(context, eventId, properties);
    StatService.trackCustomEndKVEvent(context, eventId, properties);
  }
  
  public static void trackCustomEvent(Context context, String eventId, Properties properties)
  {
    setReportUrl(context);
    insertGuid(context, properties);
    OdkService.trackCustomKVEvent(context, eventId, properties);
    StatService.trackCustomKVEvent(context, eventId, properties);
  }
  
  public static void trackCustomEvent(Context context, String eventId, String... args)
  {
    setReportUrl(context);
    args = insertGuid(context, args);
    OdkService.trackCustomEvent(context, eventId, args);
    StatService.trackCustomEvent(context, eventId, args);
  }
  
  public static void trackCustomKVTimeIntervalEvent(Context context, String eventId, Properties properties, int intervalSeconds)
  {
    setReportUrl(context);
    insertGuid(context, properties);
    // Both back ends take intervalSeconds before eventId, the reverse of this method's parameter
    // order.
    OdkService.trackCustomKVTimeIntervalEvent(context, intervalSeconds, eventId, properties);
    StatService.trackCustomKVTimeIntervalEvent(context, intervalSeconds, eventId, properties);
  }
  
  public static void trackEndPage(Context context, String pageName)
  {
    OdkService.trackEndPage(context, pageName);
    StatService.trackEndPage(context, pageName);
  }
  
  public static void reportAppMonitorStat(Context context, WDKAppMonitorStat stat)
  {
    setReportUrl(context);
    // The stat's fields are copied into a new object for each back end, MonitorInfo for OdkService
    // and StatAppMonitor for StatService, so neither receives the caller's object.
    MonitorInfo monitorInfo = new MonitorInfo(stat.getInterfaceName(), stat.getResultType(), stat.getReturnCode(), stat.getReqSize(), stat.getRespSize(), stat.getMillisecondsConsume(), stat.getSampling());
    OdkService.reportAppMonitorStat(context, monitorInfo);
    StatService.reportAppMonitorStat(context, new StatAppMonitor(stat.getInterfaceName(), stat.getResultType(), stat.getReturnCode(), stat.getReqSize(), stat.getRespSize(), stat.getMillisecondsConsume(), stat.getSampling()));
  }
  
  public static void reportError(Context context, String error)
  {
    setReportUrl(context);
    OdkService.reportError(context, error);
    StatService.reportError(context, error);
  }
  
  public static void reportException(Context context, Throwable throwable)
  {
    setReportUrl(context);
    OdkService.reportException(context, throwable);
    StatService.reportException(context, throwable);
  }
  
  public static void reportQQ(Context context, String qq)
  {
    OdkService.reportQQ(context, qq);
    StatService.reportQQ(context, qq);
  }
  
  public static void getGuid(Context context, GuidCallBack callBack)
    throws GuidSdkException
  {
    GuidClient guidClient = GuidClient.getInstance();
    GuidClient.useAppKey();
    // The result is delivered to callBack instead of being returned.
    guidClient.getGuid(context, callBack);
  }
  
  public static String getGuid(Context context)
    throws GuidSdkException
  {
    GuidClient guidClient = GuidClient.getInstance();
    GuidClient.useAppKey();
    // Synchronous lookup; onResume relies on it and compares the result with "0".
    return guidClient.getGuid(context);
  }
}
