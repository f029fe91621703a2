/*
 * Integer result codes passed to street view search listeners, zero meaning success.
 */
package com.tencent.tencentmap.streetviewsdk.map.poi.search;

public class ErrorType
{
  public static final int DATA_ERROR = 2;
  public static final int DATA_NOT_FOUND_ERROR = 3;
  public static final int NET_ERROR = 1;
  public static final int OK = 0;
}
