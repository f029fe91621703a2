/*
 * Holds one new-house record as plain serializable state: a Bookmark array, string fields for
 * address, cover, id, name and price display, one int flag, and lat and lng kept as strings. Each
 * field is read and written only through its own getter and setter, which do no checks, so any
 * value, including null, is accepted.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class NewHouse implements Serializable{

	/**
	 * Fixed so instances written by Java serialization can still be read after edits to the class;
	 * changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = -2643133901078411817L;
	private Bookmark[]bookmark;
	private String faddress;
	private String fcover;
	private String fid;
	private String fname;
	private String fpricedisplaystr;
	private int istencentdiscount;
	/**
	 * lat and lng are strings, not numbers, so a caller must parse them before any arithmetic.
	 */
	private String lat;
	private String lng;

	public Bookmark[] getBookmark() {
		return bookmark;
	}

	public String getFaddress() {
		return faddress;
	}

	public String getFcover() {
		return fcover;
	}

	public String getFid() {
		return fid;
	}

	public String getFname() {
		return fname;
	}

	public String getFpricedisplaystr() {
		return fpricedisplaystr;
	}

	public int getIstencentdiscount() {
		return istencentdiscount;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	/**
	 * Stores the caller's array itself, so later changes to that array show through getBookmark.
	 */
	public void setBookmark(Bookmark[] bookmark) {
		this.bookmark = bookmark;
	}

	public void setFaddress(String faddress) {
		this.faddress = faddress;
	}

	public void setFcover(String fcover) {
		this.fcover = fcover;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setFpricedisplaystr(String fpricedisplaystr) {
		this.fpricedisplaystr = fpricedisplaystr;
	}

	public void setIstencentdiscount(int istencentdiscount) {
		this.istencentdiscount = istencentdiscount;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
}
