/*
 * Extra information loaded for a Poi: a street view link, comments, scores, nearby landmarks and
 * stations, and a string map of further attributes keyed by the RICH_ constants. The constructor
 * creates the two lists and the map but leaves comments and streetViewInfo null, and isLoaded
 * starts false.
 */
package com.tencent.tencentmap.streetviewsdk.map.poi.data;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PoiDetail {
	public static final String RICH_TASTE_LEVEL = "RICH_TASTE_LEVEL";
	public static final String RICH_ENV_LEVEL = "RICH_ENV_LEVEL";
	public static final String RICH_SVC_LEVEL = "RICH_SVC_LEVEL";
	public static final String RICH_PRICE = "RICH_PRICE";
	public static final String RICH_RECOMMENDATION = "RICH_RECOMMENDATION";
	public static final String RICH_FOOD_STYLE = "RICH_FOOD_STYLE";
	public static final String RICH_INTRODUCTION = "RICH_INTRODUCTION";
	public static final String RICH_SPECIAL = "RICH_SPECIAL";
	public static final String RICH_PIC_ID = "RICH_PIC_ID";
	public static final String RICH_PIC_URL_PREFFIX = "RICH_PIC_URL_PREFFIX";
	public static final String RICH_GOOD_NUM = "RICH_GOOD_NUM";
	public static final String RICH_NORMAL_NUM = "RICH_NORMAL_NUM";
	public static final String RICH_BAD_NUM = "RICH_BAD_NUM";
	public static final String RICH_BUSINESS_TIME = "RICH_BUSINESS_TIME";
	public static final String RICH_ATMOSPHERE = "RICH_ATMOSPHERE";
	public static final String RICH_STAR_LEVEL = "RICH_STAR_LEVEL";
	
	public static class Comment {
		public String author;
		public String content;
		public String url;
		public int score;
		public String time;

		/**
		 * Strings default to empty rather than null; score starts at 0.
		 */
		public Comment() {
			author = "";
			content = "";
			url = "";
			time = "";
		}
	}
	
	public StreetViewPoi streetViewInfo;
	public int streetViewRadius;
	
	public String pInfo;
	
	public ArrayList<Comment> comments;
	public int score;
	public float price;
	public int commentNum;
	
	/**
	 * Hashtable accepts neither null keys nor null values, which is why setRichInfo skips null
	 * values; getRichInfo returns null for a key that was never set.
	 */
	private Hashtable<String, String> richInfo;
	public List<Poi> landmarks;
	public List<Poi> stations;

	public boolean isLoaded;

	public PoiDetail() {
		isLoaded = false;
		pInfo = "";
		landmarks = new ArrayList<Poi>();
		stations = new ArrayList<Poi>();
		richInfo = new Hashtable<String, String>();
	}

	public String getRichInfo(String key) {
		return richInfo.get(key);
	}

	public void setRichInfo(String key, String value) {
		if(value!=null){
			richInfo.put(key, value);
		}
	}
}
