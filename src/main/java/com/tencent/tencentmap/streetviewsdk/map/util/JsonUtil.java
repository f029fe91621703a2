/*
 * Static helpers read JSON values without throwing. They return a fixed default when a key is
 * absent or its value cannot be converted. One more helper strips a leading script assignment from
 * web text.
 */
package com.tencent.tencentmap.streetviewsdk.map.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil
{
  public static String filterWebString(String text)
  {
    // For "var a = {\"k\":1}" the text is cut at the first brace, giving "{\"k\":1}". Text that
    // starts with var is expected to contain a brace.
    if (text.startsWith("var")) {
      return text.substring(text.indexOf("{"));
    }
    return text;
  }
  
  public static double getDouble(JSONObject object, String key)
  {
    if (object.has(key)) {
      try
      {
        return object.getDouble(key);
      }
      catch (JSONException e) {}
    }
    // Callers cannot tell a missing key from a stored zero, and the same holds for getInt.
    return 0.0D;
  }
  
  public static int getInt(JSONObject object, String key)
  {
    if (object.has(key)) {
      try
      {
        return object.getInt(key);
      }
      catch (JSONException e) {}
    }
    return 0;
  }
  
  public static JSONArray getJSONArray(JSONObject object, String key)
  {
    if (object.has(key)) {
      try
      {
        return object.getJSONArray(key);
      }
      catch (JSONException e) {}
    }
    return null;
  }
  
  public static JSONObject getJSONObject(JSONObject object, String key)
  {
    if (object.has(key)) {
      try
      {
        return object.getJSONObject(key);
      }
      catch (JSONException e) {}
    }
    return null;
  }
  
  public static Object getObject(JSONObject object, String key)
  {
    if (object.has(key)) {
      try
      {
        return object.get(key);
      }
      catch (JSONException e) {}
    }
    return null;
  }
  
  public static String getString(JSONObject object, String key)
  {
    if (object.has(key)) {
      try
      {
        return object.getString(key);
      }
      catch (JSONException e) {}
    }
    // A missing string comes back as an empty string, not null, unlike the object, array and
    // generic getters.
    return "";
  }
}
