/*
 * Stand-in for the street-view key check (the maker's authentication service, which is not
 * available here): every key is accepted and URLs are passed on unchanged.
 */
package com.tencent.tencentmap.streetviewsdk.auth;

public class Authentication {
	private static Authentication sInstance;

	public static Authentication getInstance() {
		if (sInstance == null) {
			sInstance = new Authentication();
		}
		return sInstance;
	}

	public void applyAuthentication() {
	}

	public static String packageUrl(String url) {
		return url;
	}
}
