/*
 * Static helpers for resolving files under external storage, reading and writing one line of UTF-8
 * text, checking connectivity, hashing a string to MD5 hex and formatting a network interface's
 * MAC address. Storage paths go through ensureStorageFile, which prepares only the parent
 * directory. Writes need a writable mount, while getStorageFile also accepts a read-only one. The
 * file helpers turn I/O failures into null or false instead of throwing, and use closeQuietly to
 * release the stream on each exit path.
 */
package com.tencent.oma.push.guid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

public final class GuidUtils
{
  // Builds a file under external storage; the file is returned once its parent directory
  // exists, made by mkdirs() when it could not be made writable.
  private static File ensureStorageFile(String relativePath)
  {
    File result = null;
    String path = Environment.getExternalStorageDirectory().getPath() + "/" + relativePath;
    File file = new File(path);
    File parent = file.getParentFile();
    // setWritable(true, false) grants write access to all users; it fails when the directory does
    // not exist yet, and that is the case that falls through to mkdirs().
    if (!parent.setWritable(true, false))
    {
      parent.mkdirs();
    }
    // Only the parent is checked and the file itself is not created, so callers may get a path to
    // a file that does not exist yet, or null if the directory still could not be made.
    if (parent.isDirectory()) {
      result = file;
    }
    return result;
  }
  
  private static File getMountedStorageFile(String relativePath)
  {
    // Requires a writable mount; a read-only ("mounted_ro") card gives null here, so writes never
    // target it.
    if (!"mounted".equals(Environment.getExternalStorageState())) {
      return null;
    }
    return ensureStorageFile(relativePath);
  }
  
  public static File getStorageFile(String relativePath)
  {
    String state = Environment.getExternalStorageState();
    // Unlike getMountedStorageFile, a read-only mount is accepted as well.
    boolean readable = ("mounted".equals(state)) || ("mounted_ro".equals(state));
    if (!readable) {
      return null;
    }
    return ensureStorageFile(relativePath);
  }
  
  public static boolean isNetworkAvailable(Context context)
  {
    // With no active network the result is false; a network that is still connecting counts as
    // available.
    NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return (activeNetworkInfo != null) && (activeNetworkInfo.isConnectedOrConnecting());
  }
  
  public static boolean isNullOrEmpty(String value)
  {
    // A whitespace-only string counts as non-empty.
    return (value == null) || (value.isEmpty());
  }
  
  public static void closeQuietly(Closeable... closeables)
  {
    // Null entries are skipped and an IOException from close() is swallowed, so one failing stream
    // does not stop the rest from being closed.
    for (Closeable closeable : closeables)
    {
      if (closeable != null)
      {
        try
        {
          closeable.close();
        }
        catch (IOException ignored) {}
      }
    }
  }
  
  static String readFirstLine(File file)
  {
    String line = null;
    // A null or missing file yields null without opening anything; an empty file also yields null
    // because readLine() returns null at end of stream.
    if ((file != null) && (file.exists()))
    {
      BufferedReader reader = null;
      try
      {
        FileInputStream stream = new FileInputStream(file);
        reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
        // Only the first line is read, without its terminator; the rest of the file is ignored.
        line = reader.readLine();
      }
      catch (FileNotFoundException e)
      {
        // FileNotFoundException comes from the stream constructor before reader is assigned, so
        // reader is still null and null is returned.
        if (reader != null) {
          closeQuietly(reader);
        }
        return line;
      }
      catch (IOException e)
      {
        // An IOException from readLine() leaves line null; the reader is closed and null is
        // returned instead of propagating.
        if (reader != null) {
          closeQuietly(reader);
        }
        return line;
      }
      catch (Throwable e)
      {
        if (reader != null) {
          closeQuietly(reader);
        }
        // Unchecked errors are rethrown after closing, so only I/O failures are hidden from the
        // caller.
        throw e;
      }
      closeQuietly(reader);
    }
    return line;
  }
  
  static boolean writeTextToStorageFile(String relativePath, String text)
  {
    boolean written = false;
    // With no card or a read-only card nothing is written and false is returned.
    File file = getMountedStorageFile(relativePath);
    if (file != null)
    {
      try
      {
        // An IOException from writeLine becomes false, so callers only see success or failure.
        written = writeLine(file, text);
      }
      catch (IOException ignored) {}
    }
    return written;
  }
  
  private static boolean writeLine(File file, String text)
    throws IOException
  {
    boolean written = false;
    // A new file is created by FileOutputStream; an existing one is overwritten only if it can be
    // made writable for all users, otherwise false is returned and the file is left as it was.
    if ((file != null) && (!file.exists() || file.setWritable(true, false)))
    {
      BufferedWriter writer = null;
      try
      {
        // FileOutputStream truncates, so the file ends up holding exactly text followed by one
        // newline.
        FileOutputStream stream = new FileOutputStream(file);
        writer = new BufferedWriter(new OutputStreamWriter(stream, "utf-8"));
        writer.write(text);
        // 10 is '\n', which ends the line so readFirstLine reads text back as written when text
        // has no line break of its own.
        writer.write(10);
        writer.flush();
      }
      catch (Throwable e)
      {
        if (writer != null) {
          closeQuietly(writer);
        }
        throw e;
      }
      // Close errors after a successful flush are swallowed, so written is still reported as true.
      closeQuietly(writer);
      written = true;
    }
    return written;
  }
  
  public static String md5(String text)
    throws UnsupportedEncodingException, NoSuchAlgorithmException
  {
    // A null text throws NullPointerException at getBytes; the checked exceptions go to the
    // caller.
    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
    messageDigest.update(text.getBytes("utf-8"));
    byte[] digest = messageDigest.digest();
    StringBuilder builder = new StringBuilder();
    for (byte b : digest)
    {
      // Masking turns a negative byte into 0..255; without it, toHexString of byte -1 would give
      // ffffffff instead of ff.
      int value = b & 0xFF;
      // Values below 16 give one hex digit and are padded with a leading 0, e.g. 10 becomes "0a",
      // so the result is always 32 lowercase hex characters.
      if (Integer.toHexString(value).length() == 1) {
        builder.append("0").append(Integer.toHexString(value));
      } else {
        builder.append(Integer.toHexString(value));
      }
    }
    return builder.toString();
  }
  
  // Returns the MAC address of the named interface, or of the first interface when the name is null.
  public static String getMacAddress(String interfaceName)
  {
    String result = "";
    try
    {
      for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
      {
        // Matching is case-insensitive; a null name accepts the first interface the enumeration
        // yields.
        if ((interfaceName != null) && (!networkInterface.getName().equalsIgnoreCase(interfaceName))) {
          continue;
        }
        byte[] hardwareAddress = networkInterface.getHardwareAddress();
        // The first matching interface decides the result: with no hardware address, "" is
        // returned and later interfaces are not tried.
        if (hardwareAddress == null) {
          return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < hardwareAddress.length; i++) {
          // %02X on a byte prints its unsigned value as two uppercase digits, so bytes {0x00,
          // 0x1A} build "00:1A:", and removing the trailing colon gives "00:1A".
          builder.append(String.format("%02X:", hardwareAddress[i]));
        }
        if (builder.length() > 0) {
          builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
      }
      // Reached when no interface matched the given name.
      result = "";
    }
    catch (Exception ignored) {}
    // Any exception from the interface lookup also ends in "".
    return result;
  }
}
