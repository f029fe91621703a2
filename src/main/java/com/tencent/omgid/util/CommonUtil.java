/*
 * Static helpers for the omgid code: date checks, id format checks, RC4 request encoding, gzip,
 * building per-location check results and reading HTTP bodies. Errors in the encode and compress
 * helpers become return values, not exceptions.
 */
package com.tencent.omgid.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.omgid.business.BizIdCheckResult;
import com.tencent.omgid.business.OmgidCheckResult;
import com.tencent.omgid.crypto.Rc4Crypto;
import com.tencent.omgid.storage.OmgIdStorage;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CommonUtil {

    /**
     * Compares year and day of year in the default time zone; a time from the same calendar day a
     * year earlier gives false.
     */
    public static boolean isToday(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * id 格式：omg id（类型 0）为 32 位、other id（类型 1）为 16 位十六进制串
     *
     * @param allowEmpty 空串是否算合法
     */
    public static boolean checkId(String id, int type, boolean allowEmpty) {
        if (TextUtils.isEmpty(id)) {
            return allowEmpty;
        }
        // Only lowercase hex passes: "0123456789abcdef" is a valid type-1 id, while the same text
        // in uppercase or with 15 characters is not.
        return id.matches(type == 0 ? "[0-9a-f]{32}" : "[0-9a-f]{16}");
    }

    /**
     * 请求体：UTF-8 文本经 RC4 加密（Content-Encoding: rc4）
     */
    public static byte[] encodeRequest(String data) {
        try {
            return Rc4Crypto.encrypt(data.getBytes("utf-8"));
        } catch (Exception e) {
            // A failure gives an empty body, not an exception.
            return new byte[0];
        }
    }

    public static boolean isValidResponse(String response) {
        // A cheap check that the body looks like a JSON object; leading whitespace is allowed.
        return !TextUtils.isEmpty(response) && response.trim().startsWith("{");
    }

    /**
     * 各存储位置中 omg id 的检查结果
     */
    public static SparseArray<OmgidCheckResult> getOmgidCheckResults(Context ctx) {
        OmgIdStorage storage = OmgIdStorage.getInstance(ctx);
        SparseArray<OmgidCheckResult> results = new SparseArray<OmgidCheckResult>();
        for (int location = 0; location < OmgIdStorage.LOCATION_COUNT; location++) {
            // One result per location, keyed by location number, so index 0 is prefs and 1 is the
            // file.
            results.put(location, new OmgidCheckResult(storage, location));
        }
        return results;
    }

    public static SparseArray<BizIdCheckResult> getBizIdCheckResults(Context ctx) {
        OmgIdStorage storage = OmgIdStorage.getInstance(ctx);
        SparseArray<BizIdCheckResult> results = new SparseArray<BizIdCheckResult>();
        for (int location = 0; location < OmgIdStorage.LOCATION_COUNT; location++) {
            results.put(location, new BizIdCheckResult(storage, location));
        }
        return results;
    }

    public static byte[] compress(byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // close must come before toByteArray so the gzip trailer is written into the buffer.
            gzip.close();
            return out.toByteArray();
        } catch (Exception e) {
            Logger.error("compress", e);
            // On failure the input is returned uncompressed, and the caller cannot tell the two
            // apart.
            return data;
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // 忽略
            }
        }
    }

    public static String readResponse(HttpURLConnection conn, String charset) throws Exception {
        InputStream in = null;
        try {
            in = conn.getInputStream();
            String encoding = conn.getContentEncoding();
            // Unzips only when the server says Content-Encoding includes gzip; otherwise the raw
            // bytes are read.
            if (encoding != null && encoding.contains("gzip")) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Buffers the whole body, then decodes it once in the given charset.
            return out.toString(charset);
        } finally {
            // Closes the stream only; disconnecting the connection is left to the caller.
            close(in);
        }
    }
}
