/*
 * Checked exception that records the URL of a failed street-info request, returned by
 * getNetRequestUrl; it sets no message or cause.
 */
package com.tencent.tencentmap.streetviewsdk.loader;

public class StreetLoaderNetException extends Exception {
    private static final long serialVersionUID = 1216992195771533426L;

    private String mNetRequestUrl;

    public StreetLoaderNetException(String url) {
        this.mNetRequestUrl = url;
    }

    public String getNetRequestUrl() {
        return mNetRequestUrl;
    }
}
