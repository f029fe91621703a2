/*
 * Opens a new connection for each check and keeps the latest one in a field, which close
 * disconnects later; close does nothing before the first check.
 */
package com.tencent.qqhouse.upgrade.multithreaddownload;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查下载地址是否可用：0 为可用，其他为 HTTP 状态码，-1 为连接失败
 */
public class UrlChecker {

    private HttpURLConnection connection;

    public UrlChecker(Context context) {
    }

    public int checkUrl(String url) {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            // getResponseCode sends the request; with HEAD only headers come back, so no body is
            // downloaded.
            int code = connection.getResponseCode();
            return code == HttpURLConnection.HTTP_OK ? 0 : code;
        } catch (Exception e) {
            return -1;
        }
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
