/*
 * Street view reference (id, name, source, position) that can be passed through an Android Parcel;
 * CREATOR rebuilds it with the private constructor.
 */
package com.tencent.tencentmap.streetviewsdk.map.poi.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;

public class StreetViewPoi implements Parcelable{
	public static final String SRC_XP = "1";
	public String svid;
	public String name;
	public String src;
	public GeoPoint svPoint;
	
	public static final Parcelable.Creator<StreetViewPoi> CREATOR = new Creator<StreetViewPoi>() {
		@Override
		public StreetViewPoi[] newArray(int size) {
			return createPoiArray(size);
		}
		
		@Override
		public StreetViewPoi createFromParcel(Parcel parcel) {
			return createPoi(parcel);
		}

		public StreetViewPoi createPoi(Parcel parcel) {
			return new StreetViewPoi(parcel);
		}
		
		public StreetViewPoi[] createPoiArray(int size){
			return new StreetViewPoi[size];
		}
	};
	
	public StreetViewPoi(){}
	
	/**
	 * Must read in the same order writeToParcel writes: three strings, then latitude and
	 * longitude.
	 */
	private StreetViewPoi(Parcel in){
		this.svid = in.readString();
		this.name = in.readString();
		this.src = in.readString();
		this.svPoint = new GeoPoint(in.readInt(), in.readInt());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(svid);
		dest.writeString(name);
		dest.writeString(src);
		// A null position is written as 0, 0, so after unparcelling svPoint is a GeoPoint at 0, 0
		// rather than null.
		if(svPoint!=null){
			dest.writeInt(svPoint.getLatitudeE6());
			dest.writeInt(svPoint.getLongitudeE6());
		}else{
			dest.writeInt(0);
			dest.writeInt(0);
		}
	}
}
