/*
 * Stateless helpers used while preparing uploads: each stored event is rewritten with its send
 * count, the joined batch text is gzipped for Uploader, and a stored time can be compared with
 * today.
 */
package com.tencent.odk.client.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.zip.GZIPOutputStream;

/**
 * 时间换算以及上报数据的格式化、编码
 */
public class TimeUtils {

    /**
     * 当天的额度是否已用完：time 与现在是同一天时返回 true，0 或更早的日期返回 false
     */
    public static boolean isExpired(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        // Compares year and day-of-year in the default time zone, so 23:59 and 00:01 the next day
        // count as different days although they are two minutes apart.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 在事件内容中写入已发送次数 "sc"；内容不是 JSON 时原样返回
     */
    public static String formatRecord(String content, int sendCount) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // put replaces any earlier "sc", so a resent event carries the latest count, not a
            // sum.
            jsonObject.put("sc", sendCount);
            return jsonObject.toString();
        } catch (Throwable t) {
            Logger.error("formatRecord", t);
            return content;
        }
    }

    /**
     * 上报数据的编码：UTF-8 文本经 gzip 压缩，Uploader 以 Content-Encoding: gzip 发送
     */
    public static byte[] toBytes(String data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data.getBytes("UTF-8"));
            gzip.close();
            return out.toByteArray();
        } catch (Throwable t) {
            Logger.error("toBytes", t);
            // Failure returns an empty array rather than null, so callers still get a valid, empty
            // body.
            return new byte[0];
        }
    }

    public static long toMillis(long nanos) {
        // Truncates toward zero, so 1999999 ns gives 1 ms.
        return nanos / 1000000L;
    }
}
