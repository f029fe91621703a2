/*
 * Value holder for an icon entry: a key, title, url, image resource id and three display flags,
 * serializable so it can be passed as a whole. The three string getters pass the stored field
 * through StringUtils.nullToEmpty instead of returning it raw, while every setter stores exactly
 * what it is given, null included.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

public class IconInfo implements Serializable {
	/**
	 * Fixed so that serialized instances stay compatible while the field list is unchanged.
	 */
	private static final long serialVersionUID = 4433808929849973612L;
	private String key;
	private String title;
	private String url;
	private boolean isShowRedDot;
	private int imgResId;
	private boolean isShowMore;
	private boolean isShowTagNew;

	public String getKey() {
		return StringUtils.nullToEmpty(key);
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return StringUtils.nullToEmpty(title);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return StringUtils.nullToEmpty(url);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isShowRedDot() {
		return isShowRedDot;
	}

	public void setShowRedDot(boolean isShowRedDot) {
		this.isShowRedDot = isShowRedDot;
	}

	public int getImgResId() {
		return imgResId;
	}

	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}

	public boolean isShowMore() {
		return isShowMore;
	}

	public void setShowMore(boolean showMore) {
		this.isShowMore = showMore;
	}

	public boolean isShowTagNew() {
		return isShowTagNew;
	}

	public void setShowTagNew(boolean isShowTagNew) {
		this.isShowTagNew = isShowTagNew;
	}

}
