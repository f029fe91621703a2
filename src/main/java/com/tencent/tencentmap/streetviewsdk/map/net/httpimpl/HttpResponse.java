/*
 * Raw response body plus its charset (default GBK); toString decodes it and returns empty text if
 * decoding fails.
 */
package com.tencent.tencentmap.streetviewsdk.map.net.httpimpl;

public class HttpResponse {
	public byte[] data;
	public String charset = "GBK";
	
	@Override
	public String toString() {
		String str = "";
		try {
			str = new String(data, charset);
		} catch (Exception e) {}
		return str;
	}
}
