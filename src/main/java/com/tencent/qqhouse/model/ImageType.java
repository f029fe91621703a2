/*
 * Image kinds that travel with image requests through the image pools and into ImageCache.
 */
package com.tencent.qqhouse.model;

public enum ImageType {
	SPLASH_IMAGE,
	
	PNG_IMAGE,
	
	SMALL_IMAGE,
	
	LARGE_IMAGE
}
