/*
 * Runs one HTTP request described by a RequestCommand through Apache HttpClient and reports the
 * outcome as an HttpResponse2 carrying an HttpCode. execute() first checks the command's status,
 * then calls doRequest() once, or up to twice when retry is enabled, stopping at the first
 * STATUS_OK. Subclasses supply the request through three hooks: initRequest() from the
 * constructor, prepare() before headers are added, and buildRequest() after them. When the command
 * is a ResponseData, the engine also writes retry counters, lifecycle callbacks, body length,
 * server headers and a service name onto it. Each attempt builds its own client and shuts it down
 * afterwards.
 */
package com.tencent.qqhouse.http;

import android.text.TextUtils;

import com.tencent.qqhouse.QQHouseApplication;
import com.tencent.qqhouse.command.RequestCommand;
import com.tencent.qqhouse.command.ResponseData;
import com.tencent.qqhouse.manager.UserManager;
import com.tencent.qqhouse.model.HttpResponse2;
import com.tencent.qqhouse.receiver.NetStatusReceiver;
import com.tencent.qqhouse.utils.AppUtils;
import com.tencent.qqhouse.utils.GzipUtils;
import com.tencent.qqhouse.utils.Logger;
import com.tencent.qqhouse.utils.ProxyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

abstract public class HttpEngine {
    /**
     * 请求状态--成功、网络错误、系统错误、用户取消、接口异常
     */
    public enum HttpCode {
        /**
         * STATUS_OK is the only success value; execute() treats any other code as a failed
         * attempt.
         */
        STATUS_OK(1), ERROR_NO_CONNECT(2), ERROR_NET_ACCESS(4), ERROR_NET_TIMEOUT(5), USER_CANCELLED(6), SYSTEM_CANCELLED(7), ERROR_SERVICE_ACCESS(8);
        final  int nativeInt;
        HttpCode(int i) {
            nativeInt = i;
        }
    }
    /**
     * Used as the tag for every error logged in doRequest(); protected, so a subclass may replace
     * it.
     */
    protected String logTag = HttpEngine.class.getSimpleName();

    /**
     * Shared state across attempts: doRequest() adds a cookie header to it and overwrites its gzip
     * flag from each response.
     */
    protected RequestCommand command;
    /**
     * Created by the subclass in initRequest() and reused for every attempt, so headers added with
     * addHeader() build up on the same object across retries.
     */
    protected HttpRequestBase request;

    /**
     * initRequest() runs before the constructor returns, so request must exist by the time
     * execute() is called.
     */
    public HttpEngine(RequestCommand command) {
        this.command = command;
        initRequest();
    }

    /**
     * 执行HTTP请求
     *
     * @return HTTP请求结果
     */
    public HttpResponse2 execute() {
        // Number of attempts left: 1 by default, 2 when the command allows retry.
        int retryCount = 1;
        //允许重试时最多请求两次
        if (command.isRetryEnabled()) {
            retryCount = 2;
            if (this.command instanceof ResponseData) {
                ((ResponseData) command).setRetryCount(String.valueOf(0)); //默认为0，代表是第一次请求。1 代表第一次重试，2代表第二次重试
                ((ResponseData) command).setRetryFlag("1");   //允许重试为1，否则为0
            }
        } else {
            if (this.command instanceof ResponseData) {
                ((ResponseData) command).setRetryCount(String.valueOf(0)); //默认为0，代表是第一次请求。1 代表第一次重试，2代表第二次重试
                ((ResponseData) command).setRetryFlag("0");   //允许重试为1，否则为0
            }
        }

        HttpResponse2 response = new HttpResponse2();

        // The command's own status is checked before any network work; a non-OK code is returned
        // in an empty response without calling doRequest().
        HttpCode code = command.checkStatus();

        if (code == HttpCode.STATUS_OK) {
            // Trace with retry enabled and two failures: retryCount goes 2 to 1 and the retry
            // count is set to "1", then 1 to 0 with "2", and the last failing response is
            // returned. The retry flag becomes "1" after any failure, even when retry was
            // disabled.
            while (retryCount > 0) {
                response = doRequest();
                // A null response counts as a failure, like any non-OK code.
                if (response != null && response.getCode() == HttpCode.STATUS_OK) {
                    break;
                } else {
                    retryCount--;
                    if (this.command instanceof ResponseData) {
                        ((ResponseData) command).setRetryCount(String.valueOf(2 - retryCount)); //默认为0，代表是第一次请求。1 代表第一次重试，2代表第二次重试
                        ((ResponseData) command).setRetryFlag("1");   //允许重试为1，否则为0
                    }
                }
            }
        } else {
            response.setCode(code);
        }

        return response;

    }

    protected HttpResponse2 doRequest() {
        HttpResponse2 response = new HttpResponse2();
        HttpClient client = null;
        InputStream inputStream = null;
        try {
            prepare();

            if (command.isGzip()) {
                request.setHeader("Accept-Encoding", "gzip,deflate");
            }

            request.addHeader("User-Agent", "QQHouse_For_Android/" + AppUtils.getVersionName());
            // netType 1 is reported as wifi; every other value, including no network, is reported
            // as 3g.
            if (NetStatusReceiver.netType == 1) {
                request.addHeader("X-QQ-NETWORK", "wifi");
            } else {
                request.addHeader("X-QQ-NETWORK", "3g");
            }
            // Added to the command's headers rather than the request, so the loop below copies it
            // along with the caller's headers.
            command.addHeader("cookie", "h_uid=" + UserManager.getUid());

            if (command.getHeaders() != null) {
                for (String key : command.getHeaders().keySet()) {
                    String value = command.getHeaders().get(key);
                    request.addHeader(key, value);
                }
            }

            if (this.command instanceof ResponseData) {
                ((ResponseData) command).onRequestStart();
            }

            // Runs only after all headers are set and before the client is created, so the
            // subclass sees the final header set.
            buildRequest();

            client = createClient();

            HttpResponse httpResponse = client.execute(request);

            int replyCode = httpResponse.getStatusLine().getStatusCode();
            Logger.debug("HTTP response code ==>" + replyCode);
            // Any status other than exactly 200, including other 2xx codes, becomes
            // ERROR_SERVICE_ACCESS, and the body is not read.
            if (replyCode != 200) {
                response.setCode(HttpCode.ERROR_SERVICE_ACCESS);
            } else {
                response.setCode(HttpCode.STATUS_OK);
                if (this.command instanceof ResponseData) {
                    ((ResponseData) command).onResponseReceived();
                }

                byte[] tmp = new byte[4096];
                ByteArrayBuffer ba = new ByteArrayBuffer(4096);

                inputStream = httpResponse.getEntity().getContent();
                // Cancellation is checked before each 4096-byte read; if cancelled, the loop exits
                // with a partial body, onReadFinished() is skipped and the code stays STATUS_OK.
                while (!command.isCancelled()) {
                    int count = inputStream.read(tmp);
                    if (count != -1) {
                        ba.append(tmp, 0, count);
                    } else {
                        if (this.command instanceof ResponseData) {
                            ((ResponseData) command).onReadFinished();
                        }
                        break;
                    }
                }
                Header[] headers = httpResponse.getAllHeaders();
                // The gzip flag is reset and then set only when a Content-Encoding header equals
                // "gzip" exactly (case-sensitive), so it reflects this response and decides the
                // Accept-Encoding header of a later attempt.
                command.setGzip(false);
                for (int i = 0; i < headers.length; i++) {
                    Header h = headers[i];
                    if (h.getName().equals("Content-Encoding") && h.getValue().equals("gzip")) {
                        command.setGzip(true);
                    }
                }
                if (command.isGzip()) {
                    response.setData(GzipUtils.decompress(ba.toByteArray()));
                } else {
                    response.setData(ba.toByteArray());
                }

                if (command instanceof ResponseData) {
                    ((ResponseData) command).setContentLength(String.valueOf(response.getData().length));
                    Header[] retHeaders = httpResponse.getAllHeaders();
                    for (Header header : retHeaders) {
                        if (header.getName().equalsIgnoreCase("X-Server-Ip")) {
                            ((ResponseData) command).setServerIp(header.getValue());
                        } else if (header.getName().equalsIgnoreCase("X-Client-Ip")) {
                            ((ResponseData) command).setClientIp(header.getValue());
                        } else if (header.getName().equalsIgnoreCase("X-Cgi-Cost")) {
                            ((ResponseData) command).setCgiCost(header.getValue());
                        }
                    }
                    // A malformed URL throws here and is caught below as ERROR_NET_ACCESS, after
                    // the code was already set to STATUS_OK.
                    URL url = new URL(command.getUrl());
                    ((ResponseData) command).setHost(url.getHost());

                    // Example: mod=house, act=list and no majorversion give "house_list_v1"; a
                    // missing mod or act is appended as the text "null".
                    StringBuilder serviceBuilder = new StringBuilder();
                    Map<String, String> parentmeters = command.getParams();
                    serviceBuilder.append(parentmeters.get("mod")).append("_");
                    serviceBuilder.append(parentmeters.get("act")).append("_");
                    String version = parentmeters.get("majorversion");
                    if (TextUtils.isEmpty(version)) {
                        serviceBuilder.append("v1");
                    } else {
                        serviceBuilder.append(version);
                    }
                    ((ResponseData) command).setServiceName(serviceBuilder.toString());

                }

            }
        } catch (SocketTimeoutException e) {
            // Caught before the general Exception handler because SocketTimeoutException is a
            // subclass of it; only this case yields ERROR_NET_TIMEOUT.
            response.setCode(HttpCode.ERROR_NET_TIMEOUT);
            Logger.error(logTag, e.toString(), e);
        } catch (Exception e) {
            response.setCode(HttpCode.ERROR_NET_ACCESS);
            Logger.error(logTag, e.toString(), e);
        } catch (OutOfMemoryError e) {
            response.setCode(HttpCode.ERROR_NET_ACCESS);
            Logger.error(logTag, e.toString(), e);
        } finally {
            // A failure while closing overrides the earlier code, even STATUS_OK, so the data may
            // be present while the code says failure.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    response.setCode(HttpCode.ERROR_NET_ACCESS);
                    Logger.error(logTag, e.toString(), e);
                }
            }
            if (client != null) {
                ClientConnectionManager mgr = client.getConnectionManager();
                if (mgr != null) {
                    // Each call builds its own client and manager, so the manager is shut down
                    // here, closing its connections.
                    mgr.shutdown();
                }
            }
        }
        return response;
    }

    protected HttpClient createClient() {
        // Only the plain http scheme on port 80 is registered with this client.
        SchemeRegistry registry = new SchemeRegistry();
        Scheme http = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
        registry.register(http);

        //默认参数
        HttpParams defaultParams = new BasicHttpParams();
        // Connect, socket-read and connection-manager wait timeouts are each 30000 ms.
        HttpConnectionParams.setConnectionTimeout(defaultParams, 30000);
        HttpConnectionParams.setSoTimeout(defaultParams, 30000);
        ConnManagerParams.setTimeout(defaultParams, 30000);

        //创建一个HttpClient
        ClientConnectionManager manager = new ThreadSafeClientConnManager(defaultParams, registry);
        HttpClient httpClient = new DefaultHttpClient(manager, defaultParams);
        // The proxy is looked up again for every client, so it follows the current network at the
        // time of each attempt.
        HttpHost proxy = ProxyUtils.getProxy(QQHouseApplication.getInstance()
                .getApplicationContext());
        httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        return httpClient;

    }

    /**
     * request的前期准备工作
     */
    abstract protected void prepare();

    /**
     * 初始化request
     */
    abstract protected void initRequest();

    /**
     * request，准备工作
     */
    abstract protected void buildRequest();
}
