/*
 * Looks up street view data near a point by sending a GET request through the inherited network
 * helper, then reports the parsed result to a listener. A single shared instance holds one
 * listener field, so each search call replaces the previous listener and only the latest caller
 * hears back. The search overloads differ only in how the server x, y and radius are worked out.
 */
package com.tencent.tencentmap.streetviewsdk.map.poi.search;

import android.content.Context;
import android.graphics.Point;

import com.tencent.tencentmap.streetviewsdk.map.net.NetUser;
import com.tencent.tencentmap.streetviewsdk.map.poi.data.Poi;
import com.tencent.tencentmap.streetviewsdk.map.poi.data.StreetViewPoi;
import com.tencent.tencentmap.streetviewsdk.map.util.TransformUtil;

import org.json.JSONObject;

public class StreetViewSearcher extends NetUser
{
  private static StreetViewSearcher sInstance;
  private StreetViewSearchListener mListener;
  
  private StreetViewSearcher()
  {
    this.mListener = null;
  }
  
  public static StreetViewSearcher getInstance()
  {
    if (sInstance == null) {
      sInstance = new StreetViewSearcher();
    }
    return sInstance;
  }
  
  /**
   * Clearing the listener before the base cancel means that a reply which still reaches onResult
   * is parsed but not delivered.
   */
  public void cancel()
  {
    this.mListener = null;
    super.cancel();
  }
  
  public void onResult(boolean success, byte[] data, String charset)
  {
    // Result codes follow ErrorType: NET_ERROR unless the request succeeded
    int i = 1;
    // The listener gets this object even when the search fails, with its fields left unset, so
    // callers must check the code before reading it.
    StreetViewPoi streetViewPoi = new StreetViewPoi();
    if (success)
    {
      JSONObject detail = null;
      try
      {
        // A reply with no "detail" object throws here, which gives DATA_ERROR rather than
        // DATA_NOT_FOUND_ERROR.
        detail = new JSONObject(new String(data, charset)).getJSONObject("detail");
      }
      catch (Exception parseException)
      {
        // Response could not be parsed
        i = 2;
      }
      if (detail != null)
      {
        try
        {
          streetViewPoi.svid = detail.getString("svid");
          // Server coordinates are read as doubles and cast to int, which drops the fraction
          // (1234.9 becomes 1234), before they become a geographic point.
          streetViewPoi.svPoint = TransformUtil.serverPointToGeoPoint((int)detail.getDouble("x"), (int)detail.getDouble("y"));
          streetViewPoi.name = detail.getString("road_name");
          i = 0;
        }
        catch (Exception fieldException)
        {
          // Detail present but lacking street view data
          i = 3;
        }
      }
    }
    if (this.mListener != null) {
      this.mListener.onStreetViewSearchResult(i, streetViewPoi);
    }
  }
  
  public void search(Context context, double longitude, double latitude, int radius, StreetViewSearchListener listener)
  {
    // Longitude and latitude are converted to client coordinates and then to the server's integer
    // x and y, and the integer overload is reused.
    search(context, TransformUtil.client2ServerX(TransformUtil.longitude2ClientX(longitude)), TransformUtil.client2ServerY(TransformUtil.latitude2ClientY(latitude)), radius, listener);
  }
  
  public void search(Context context, int x, int y, int radius, StreetViewSearchListener listener)
  {
    this.mListener = listener;
    sendGetRequest(context, "http://streetview.example/xf?output=json&cb=QQMapLoader.StreetXF" + "&x=" + x + "&y=" + y + "&r=" + radius, "QQ Map Mobile", true);
  }
  
  public void search(Context context, Poi poi, StreetViewSearchListener listener)
  {
    this.mListener = listener;
    Point serverPoint = TransformUtil.geoPointToServerPoint(poi.point);
    // A stored radius of 1 becomes 100 before it goes into the request, and any other value is
    // sent unchanged.
    int i = poi.detail.streetViewRadius;
    if (i == 1) {
      i = 100;
    }
    sendGetRequest(context, "http://streetview.example/xf?output=json&cb=QQMapLoader.StreetXF" + "&x=" + serverPoint.x + "&y=" + serverPoint.y + "&r=" + i, "QQ Map Mobile", true);
  }
  
  public static abstract interface StreetViewSearchListener
  {
    public abstract void onStreetViewSearchResult(int errorType, StreetViewPoi streetViewPoi);
  }
}
