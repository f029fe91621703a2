/*
 * A live broadcast entry that can move between components as a Parcel or through Java
 * serialization. Its getters turn null strings into empty ones, and the time getters pass the raw
 * strings through a string utility. listPosition is not parcelled or copied, so a rebuilt or
 * copied entry has a position of 0.
 */
package com.tencent.qqhouse.live.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqhouse.util.StringUtils;

import java.io.Serializable;

/**
 * 直播数据对象
 */
public class BroadCast implements Parcelable, Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized entries readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -3402124084613117551L;
	public int listPosition = 0;
    public String url;
    public String starttime;
    public String endtime;
    public String progid;
    public String pic;
    public String chname;
    public String pic2;
    
    public BroadCast(){
    }

    /**
     * Must read in exactly the order writeToParcel writes; a new field needs the same position in
     * both methods.
     */
    public BroadCast(Parcel in) {
        super();
        url = in.readString();
		starttime = in.readString();
		endtime = in.readString();
        progid = in.readString();
        pic = in.readString();
        chname = in.readString();
        pic2 = in.readString();
    }
    
    /**
     * Copies the seven string references but not listPosition.
     */
    public BroadCast(BroadCast other) {
        url = other.url;
		starttime = other.starttime;
		endtime = other.endtime;
        progid = other.progid;
        pic = other.pic;
        chname = other.chname;
        pic2 = other.pic2;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public String getChname() {
        return StringUtils.emptyIfNull(chname);
    }

    public String getPic() {
        return StringUtils.emptyIfNull(pic);
    }

    public String getPic2() {
        return StringUtils.emptyIfNull(pic2);
    }

    public String getUrl() {
        return StringUtils.emptyIfNull(url);
    }

    public String getStartTime() {
        return StringUtils.toTimeString(starttime);
    }

    public String getEndTime() {
        return StringUtils.toTimeString(endtime);
    }

    public String getProgid() {
        return StringUtils.emptyIfNull(progid);
    }

    public void setProgid(String progid) {
        this.progid = progid;
    }

    /**
     * True only when progid is non-null and non-empty, because getProgid maps null to "".
     */
    public boolean isAvailable() {
        return getProgid().length() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
		dest.writeString(starttime);
		dest.writeString(endtime);
        dest.writeString(progid);
        dest.writeString(pic);
        dest.writeString(chname);
        dest.writeString(pic2);
    }
    
    /**
     * Required by Parcelable; both methods forward to helper methods that build the object or the
     * array.
     */
    public static final Parcelable.Creator<BroadCast> CREATOR = new Parcelable.Creator<BroadCast>() {

        public BroadCast parseBroadCast(Parcel source) {
            return new BroadCast(source);
        }

        public BroadCast[] newBroadCastArray(int size) {
            return new BroadCast[size];
        }

        @Override
        public BroadCast createFromParcel(Parcel source) {
            return parseBroadCast(source);
        }

        @Override
        public BroadCast[] newArray(int size) {
            return newBroadCastArray(size);
        }
    };
}
