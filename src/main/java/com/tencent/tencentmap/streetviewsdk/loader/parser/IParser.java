/*
 * Contract for parsers that read a response stream into one Pojo result.
 */
package com.tencent.tencentmap.streetviewsdk.loader.parser;

import com.tencent.tencentmap.streetviewsdk.data.Pojo;

import java.io.InputStream;

public interface IParser {
	public Pojo parse(InputStream is);
}
