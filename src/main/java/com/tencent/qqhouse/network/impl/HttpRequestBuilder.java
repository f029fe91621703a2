/*
 * Turns one HttpRequest into an OkHttp Request. The constructor copies out the url, method,
 * headers and the two parameter maps. buildRequest applies the url, an optional tag and the
 * headers, then picks GET or a POST body. POST bodies come from buildBody, which makes a multipart
 * body when any file entry exists and a url-encoded form otherwise. wrapWithProgress then wraps
 * that body in ProgressRequestBody when a listener is given.
 */
package com.tencent.qqhouse.network.impl;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.network.base.FileInput;
import com.tencent.qqhouse.network.base.HttpMethod;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpCallback;
import com.tencent.qqhouse.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 根据 HttpRequest 构建 OkHttp 的 Request
 */

public class HttpRequestBuilder {
    private HttpRequest request;

    private HttpMethod method;
    private String url;

    private HashMap<String, String> headers;
    private HashMap<String, String> postParams;

    private HashMap<String, FileInput> fileParams;
    private Object tag;
    private HttpCallback listener;

    /**
     * Reads the request's fields once here, so buildRequest and toString use these values rather
     * than asking the request again; tag and listener may be null.
     */
    public HttpRequestBuilder(HttpRequest request, Object tag, HttpCallback listener) {
        this.request = request;
        url = this.request.getUrl();
        headers = this.request.getHeaders();
        method = this.request.getMethod();
        postParams = this.request.getPostParams();
        fileParams = this.request.getFileList();
        this.tag = tag;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 生成 OkHttp 的 Request
     * @return 方法不是 GET 或 POST 时返回 null
     */
    public Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // Only a non-null tag is passed to OkHttp, and OkHttpManager.cancelOkHttpRequestByTag
        // matches calls against that tag with equals.
        if (tag != null) {
            builder.tag(tag);
        }

        // 设置headers
        if (headers != null && headers.size() > 0) {
            // addHeader appends rather than replaces, and HashMap iteration order is unspecified,
            // so each key yields one header in no fixed order.
            for (String name : headers.keySet()) {
                builder.addHeader(name, headers.get(name));
            }
        }

        switch (method) {
            case GET:
                builder.get();
                break;
            case POST:
                RequestBody body = buildBody();
                RequestBody bodyWithProgress = wrapWithProgress(body, listener);
                if (body != null) {
                    builder.post(bodyWithProgress);
                }
                break;
            default:
                return null;
        }
        return builder.build();
    }

    private RequestBody wrapWithProgress(RequestBody orignBody, final HttpCallback listener) {
        if (listener != null) {
            // ProgressRequestBody calls onProgress on the thread that writes the body. Each update
            // is handed to AppManager's post as a Runnable instead of reaching the listener there,
            // and the final parameters keep that update's numbers.
            return new ProgressRequestBody(orignBody, new ProgressRequestBody.ProgressListener() {
                @Override
                public void onProgress(final float progress, final long total, final long speed) {
                    AppManager.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress, total, speed);
                        }
                    });
                }
            });
        }
        return orignBody;
    }

    /**
     * 生成Post方法所需的Body
     * 带文件就用Multipart形式，否则用 形如 a=1&b=1 来post
     *
     * @return 生成的Body
     */
    private RequestBody buildBody() {
        RequestBody body;
        // 有上传文件的情况
        if (fileParams != null && fileParams.size() != 0) {
            // FORM gives a multipart/form-data body. Text fields go in first, each with a
            // hand-built Content-Disposition header and a body with no content type. Example:
            // postParams {a=1} plus a file entry "img" for photo.jpg yield part name="a" with body
            // 1, then part name="img" with filename photo.jpg.
            MultipartBody.Builder multibuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (postParams != null) {
                for (String key : postParams.keySet()) {
                    String value = postParams.get(key);
                    multibuilder.addPart(Headers.of("Content-Disposition", "form-data;name=\"" + key + "\""),
                            RequestBody.create(null, value));
                }
            }
            // MultipartBody.Builder.build throws when no part was added, so hasPart tracks whether
            // any text or file part exists; if none does, an empty form body is used instead.
            boolean hasPart = postParams != null && !postParams.isEmpty();
            for (String name : fileParams.keySet()) {
                FileInput input = fileParams.get(name);
                // Missing or nonexistent files are skipped with a log entry. If all of them are
                // skipped, the body is still multipart and holds only the text parts, or is an
                // empty form body when there are no text parts either.
                if (input == null || input.getFileName() == null || input.getFile() == null
                        || !input.getFile().exists()) {
                    LogUtils.logError("OkHttpRequest", "upload file not exist!");
                    continue;
                }
                // The content type is guessed from the file name, not the path. The File is read
                // when the body is written, so it must still exist when the request is sent.
                RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(input.getFileName())),
                        input.getFile());
                multibuilder.addFormDataPart(name, input.getFileName(), fileBody);
                hasPart = true;
            }
            body = hasPart ? multibuilder.build() : new FormBody.Builder().build();
        } else {
            // FormBody url-encodes each key and value; a null or empty postParams gives an empty
            // form body.
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (postParams != null) {
                for (String key : postParams.keySet()) {
                    formBuilder.add(key, postParams.get(key));
                }
            }
            body = formBuilder.build();
        }
        return body;
    }

    // 获得文件对应的mime-type
    private String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor;
        try {
            // URLEncoder leaves letters, digits and '.' unchanged, so a name like photo.jpg is
            // looked up as is, while a space becomes '+'.
            contentTypeFor = fileNameMap.getContentTypeFor(URLEncoder.encode(path, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            contentTypeFor = null;
        }

        // An unrecognised name and the encoding exception both fall back to the generic binary
        // type.
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;

    }

    @Override
    public String toString() {
        // Leaves out fileParams, tag and listener; OkHttpManager logs this string when cancelling
        // by request.
        return "OkHttpRequest{" +
                "mHttpRequest=" + request +
                ", mHttpMethod=" + method +
                ", mUrl='" + url + '\'' +
                ", mHeaders=" + headers +
                ", mPostParams=" + postParams +
                '}';
    }
}
