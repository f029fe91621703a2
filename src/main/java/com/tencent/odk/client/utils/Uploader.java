/*
 * Sends one gzip-encoded batch per call as a blocking HTTP POST, so it has to run off the main
 * thread. The callback receives the status code and body for any HTTP response, or -1 with the
 * exception when connecting, writing or reading fails.
 */
package com.tencent.odk.client.utils;

import android.content.Context;

import com.tencent.odk.OdkConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把编码后的事件批次 POST 到上报地址，结果交给回调
 */
public class Uploader {

    /**
     * 设置了系统属性 qqhouse.server.root 时，上报地址的主机换成它，路径不变
     */
    static String getReportUrl() throws Exception {
        String url = OdkConfig.getStatReportUrl();
        String root = System.getProperty("qqhouse.server.root");
        // Only the path of the configured address is kept, and the property value is prepended
        // exactly as given, so it has to supply scheme and host; a trailing slash in it would
        // produce a double slash.
        return root == null ? url : root + new URL(url).getPath();
    }

    public static void upload(Context ctx, byte[] data, UploadCallback callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getReportUrl()).openConnection();
            // 30-second limits for connecting and for each read; a timeout raises an exception,
            // which the catch reports as status -1.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Encoding", "gzip");
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();

            int statusCode = conn.getResponseCode();
            // For 4xx and 5xx responses the body comes from the error stream, which can be null,
            // in which case the response text is empty.
            InputStream in = statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                in.close();
            }
            Logger.debug("upload " + data.length + " bytes, status " + statusCode);
            // The body is decoded as UTF-8 whatever charset the server declares.
            callback.onUploadResult(statusCode, body.toString("UTF-8"), null);
        } catch (Throwable t) {
            Logger.warn("upload failed " + t);
            callback.onUploadResult(-1, null, t);
        } finally {
            if (conn != null) {
                // Runs after success and failure alike, releasing the connection.
                conn.disconnect();
            }
        }
    }
}
