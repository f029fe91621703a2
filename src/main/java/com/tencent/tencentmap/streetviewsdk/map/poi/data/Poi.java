/*
 * Point-of-interest record with a JSON round trip covering uid, name, address, phone, coordinates
 * and type, plus two tests for whether two records describe the same place. The constructor gives
 * every string an empty value and attaches an empty PoiDetail, so the equals calls in isSimilar do
 * not hit null on unset fields.
 */
package com.tencent.tencentmap.streetviewsdk.map.poi.data;

import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;
import com.tencent.tencentmap.streetviewsdk.map.util.JsonUtil;
import com.tencent.tencentmap.streetviewsdk.map.util.StringUtil;
import com.tencent.tencentmap.streetviewsdk.map.util.TransformUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Poi {
	public static final int POITYPE_NORMAL = 0;
	public static final int POITYPE_AREA = 100;
	public static final int POITYPE_DISTRICT = 101;

	public static final String CLASS_FOOD = "美食";
	public static final String CLASS_HOTEL = "酒店";
	public static final String CLASS_SHOPPING = "购物";
	public static final String CLASS_ENTERTAINMENT = "娱乐";
	public static final String CLASSES_RESTAURANT = "美食:";
	
	
	public GeoPoint point;
	public String name;
	
	public String dis;
	public int geotype;
	
	public int poiType;
	public String uid;
	public String addr;
	public String phone;
	public String classes;
	public String zip;
	public String pInfo;
	
	
	public int src;
	public float bearing;
	
	public PoiDetail detail;
	
	public Poi(){
		name = "";
		uid = "";
		addr = "";
		phone = "";
		classes = "";
		zip = "";
		pInfo = "";
		poiType = POITYPE_NORMAL;
		dis = "";
		geotype = 2;
		src = 0;
		bearing = -1;
		detail = new PoiDetail();
	}
	
	/**
	 * Fields set before a parse error are kept: a missing type key throws after uid, name, addr,
	 * phone and point are filled, leaving poiType at POITYPE_NORMAL; a string that is not valid
	 * JSON yields a default Poi.
	 */
	public static Poi fromJsonString(String poiJsonString){
		Poi poi = new Poi();
		try {  
            JSONObject jsonObject = new JSONObject(poiJsonString);  
            poi.uid = JsonUtil.getString(jsonObject, "uid");
            poi.name = JsonUtil.getString(jsonObject, "name");
            poi.addr = JsonUtil.getString(jsonObject, "addr");
            poi.phone = JsonUtil.getString(jsonObject, "phone");
			// Coordinates are read as integers, matching the E6 values toJsonString writes;
			// without both keys point stays null.
			if (jsonObject.has("lat") && jsonObject.has("lon")) {
				poi.point = new GeoPoint(jsonObject.getInt("lat"), jsonObject.getInt("lon"));
			}
            poi.poiType = jsonObject.getInt("type");
             
        } catch (JSONException e) {  
            e.printStackTrace();  
        }
		return poi;
	}
	
	/**
	 * 是否附近的poi
	 * @param poi
	 * @param dis
	 * @return
	 */
	public boolean isNear(Poi poi, int dis){
		return TransformUtil.distanceBetweenPoints(this.point, poi.point) <= dis;
	}
	
	/**
	 * 是否相似的poi
	 * @param poi
	 * @param dis
	 * @return
	 */
	public boolean isSimilar(Poi poi, int dis){
		boolean rlt;
		// When both uids are present they decide on their own, so two records with uid a match
		// even when far apart; otherwise name, address and distance must all agree.
		if(StringUtil.isEmpty(this.uid) || StringUtil.isEmpty(poi.uid)){
			rlt =this.name.equals(poi.name) && this.addr.equals(poi.addr) && isNear(poi, dis);
		}else{
			rlt = this.uid.equals(poi.uid);
		}
		return rlt;
	}
	
	/**
	 * Writes only the fields fromJsonString reads; returns an empty string if building the JSON
	 * fails.
	 */
	public String toJsonString(){
		String poiJsonString = "";
		JSONObject jb = new JSONObject();
		try {
			jb.put("uid", uid);
			jb.put("name", name);
			jb.put("addr", addr);
			jb.put("phone", phone);
			if (this.point != null) {
				jb.put("lat", point.getLatitudeE6());
				jb.put("lon", point.getLongitudeE6());
			}
			jb.put("type", poiType);
			poiJsonString = jb.toString();
		} catch (JSONException e) {}
		return poiJsonString;
	}
}
