/*
 * Assembles one HTTP call through the nested Builder: callers set the url, method, tag and
 * parameters, then build() runs the URL parameters through HttpRequestHelper, encodes them onto
 * the url, adds helper headers and a cookie header, and copies the result into an HttpRequest. The
 * request has getters only and holds the builder's own maps rather than copies. All parameters
 * must be added before build(), since later additions land in maps the request shares but are
 * never folded into its url.
 */
package com.tencent.qqhouse.network.base;

import android.text.TextUtils;

import com.tencent.qqhouse.network.business.HttpRequestHelper;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

public class HttpRequest {
    private HttpMethod method;
    private HttpTag tag;
    private HashMap<String, String> urlParams;
    private HashMap<String, String> headers;
    private HashMap<String, String> postParams;
    private HashMap<String, FileInput> fileList;
    private Object extraInfo;
    private String url;
    private String baseUrl;
    private HashMap<String, String> cookie;
    private boolean needAuth;

    /**
     * url and baseUrl cross over: the request's url takes the builder's assembled address with its
     * query string, while its baseUrl keeps the raw address given to setUrl.
     */
    protected HttpRequest(Builder builder) {
        tag = builder.tag;
        method = builder.method;
        baseUrl = builder.url;
        url = builder.baseUrl;
        urlParams = builder.urlParams;
        headers = builder.headers;
        postParams = builder.postParams;
        fileList = builder.fileList;
        needAuth = builder.needAuth;
        cookie = builder.cookies;
        extraInfo = builder.extraInfo;
    }

    public HttpTag getTag() {
        return tag;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public HashMap<String, String> getUrlParams() {
        return urlParams;
    }

    /**
     * Gives the address assembled in build(), with the encoded query parameters already appended.
     */
    public String getUrl() {
        return StringUtils.nullToEmpty(url);
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public HashMap<String, String> getPostParams() {
        return postParams;
    }

    public HashMap<String, FileInput> getFileList() {
        return fileList;
    }

    public Object getExtraInfo() {
        return extraInfo;
    }

    /**
     * Lists every field, headers and cookies included, one per line, for logging.
     */
    @Override
    public String toString() {
        return "HttpRequest{" +
                "mTag=" + tag +
                "\n mHttpMethod=" + method +
                "\n mUrl='" + url + '\'' +
                "\n mBaseUrl='" + baseUrl + '\'' +
                "\n mUrlParams=" + urlParams +
                "\n mHeaders=" + headers +
                "\n mPostParams=" + postParams +
                "\n mFileList=" + fileList +
                "\n isNeedAuth=" + needAuth +
                "\n mCookie=" + cookie +
                "\n mExtraInfo=" + extraInfo +
                '}';
    }

    /**
     * Starts with GET, needAuth set to true and empty maps; each setter returns the builder so
     * calls can be chained.
     */
    public static class Builder {
        private HashMap<String, String> urlParams = new HashMap<String, String>();
        private HashMap<String, String> headers = new HashMap<String, String>();
        private HashMap<String, String> postParams = new HashMap<String, String>();
        private HashMap<String, FileInput> fileList = new HashMap<String, FileInput>();
        private String url;
        private String baseUrl;
        private HttpTag tag;
        private HashMap<String, String> cookies = new HashMap<String, String>();
        private boolean needAuth = true;
        private Object extraInfo;
        private HttpMethod method = HttpMethod.GET;

        public Builder setTag(HttpTag httpTag) {
            this.tag = httpTag;
            return this;
        }

        public Builder setMethod(HttpMethod httpMethod) {
            this.method = httpMethod;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * A null or empty key is ignored, and a repeated key overwrites the earlier value. A null
         * or empty value is stored but later left out of the query string.
         */
        public Builder addUrlParam(String key, String value) {
            if (!TextUtils.isEmpty(key)) {
                this.urlParams.put(key, value);
            }
            return this;
        }

        /**
         * Follows the same key rules as addUrlParam.
         */
        public Builder addPostParam(String key, String value) {
            if (!TextUtils.isEmpty(key)) {
                this.postParams.put(key, value);
            }
            return this;
        }

        public Builder addFile(String key, FileInput fileInput) {
            if (!TextUtils.isEmpty(key)) {
                this.fileList.put(key, fileInput);
            }
            return this;
        }

        public Builder setNeedAuth(boolean isNeedAuth) {
            this.needAuth = isNeedAuth;
            return this;
        }

        public Builder setExtraInfo(Object extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        /**
         * Fails fast with IllegalStateException, after logging, when no url was set or it is
         * empty.
         */
        public HttpRequest build() {
            if (TextUtils.isEmpty(url)) {
                LogUtils.logError("HttpRequest", "baseUrl == null");
                throw new IllegalStateException("baseUrl == null");
            }
            // Parameters are finalized by the helper, using the tag and auth flag, before
            // encoding, so anything it adds also appears in the query string.
            urlParams = HttpRequestHelper.buildParams(tag, urlParams, needAuth);
            baseUrl = buildUrl(url, urlParams);
            headers = HttpRequestHelper.addHeaders(headers);
            // The cookie header is added after addHeaders, so it goes into the map that call
            // returned, which is the map the request keeps.
            String cp = buildCookie();
            // An empty cookie string, as when no cookie has a value, adds no header at all.
            if(!TextUtils.isEmpty(cp)){
                headers.put("cookie",cp);
            }
            return new HttpRequest(this);
        }

        private String buildUrl(String baseUrl, HashMap<String, String> urlParams) {
            if (urlParams != null && urlParams.size() != 0) {
                StringBuilder finalUrl = new StringBuilder();
                if (baseUrl.contains("?")) {
                    finalUrl.append(baseUrl + "&");
                } else {
                    finalUrl.append(baseUrl + "?");
                }
                try {
                    Iterator<String> keys = urlParams.keySet().iterator();
                    int size = urlParams.keySet().size();
                    int i = 0;
                    while (keys.hasNext()) {
                        i++;
                        String key = keys.next();
                        String value = urlParams.get(key);
                        if (!TextUtils.isEmpty(value)) {
                            finalUrl.append(key + "=" + StringUtils.urlEncode(value));
                        }
                        // i counts the keys seen so far, so a separator follows every key except
                        // the last.
                        if (i < size) {
                            finalUrl.append("&");
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtils.logError("HttpRequest", e.toString(), e);
                }
                // Also reached after a caught encoding error, in which case the address holds only
                // the pairs appended before the failure.
                baseUrl = finalUrl.toString();
            }
            return baseUrl;
        }

        /**
         * Replaces the builder's cookie map with the one HttpRequestHelper.addUserCookies returns
         * for the auth flag, then flattens it. Because this method is public, every call runs the
         * helper again on the current map.
         */
        public String buildCookie() {
            cookies = HttpRequestHelper.addUserCookies(cookies, needAuth);
            return joinCookies(cookies);
        }

        /**
         * Writes each cookie that has a non-empty value as name=value; with no spaces, in HashMap
         * order. For example, {uid:"7", sid:""} gives "uid=7;".
         */
        private String joinCookies(HashMap<String, String> cookies) {
            StringBuilder cs = new StringBuilder();
            for (String s : cookies.keySet()) {
                String v = cookies.get(s);
                if (!TextUtils.isEmpty(v)) {
                    cs.append(s + "=" + v + ";");
                }
            }
            return cs.toString();
        }
    }
}
