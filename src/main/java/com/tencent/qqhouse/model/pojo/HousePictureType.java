/*
 * Picture category that can travel both as Serializable and as an Android Parcelable:
 * writeToParcel flattens six fields, and the Parcel constructor, reached through CREATOR, reads
 * them back in the same order.
 */
package com.tencent.qqhouse.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 楼盘图片的一个分类（效果图、户型图……）：num 为张数，startPosition 为在图集中的起始位置
 */
public class HousePictureType implements Serializable, Parcelable {

    private String type;
    private String name;
    private String cover;
    private int num;
    private String reqJSON;
    private int startPosition;

    /**
     * Empty constructor for building instances and filling them through setters.
     */
    public HousePictureType() {
    }

    /**
     * Reads type, name, cover, num, reqJSON and startPosition in exactly the order writeToParcel
     * writes them; adding or reordering a field in one place without the other shifts every later
     * value.
     */
    protected HousePictureType(Parcel in) {
        type = in.readString();
        name = in.readString();
        cover = in.readString();
        num = in.readInt();
        reqJSON = in.readString();
        startPosition = in.readInt();
    }

    /**
     * Android requires this public static CREATOR field to rebuild instances from a Parcel;
     * newArray only allocates a null-filled array of the given size.
     */
    public static final Creator<HousePictureType> CREATOR = new Creator<HousePictureType>() {
        @Override
        public HousePictureType createFromParcel(Parcel in) {
            return new HousePictureType(in);
        }

        @Override
        public HousePictureType[] newArray(int size) {
            return new HousePictureType[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeInt(num);
        dest.writeString(reqJSON);
        dest.writeInt(startPosition);
    }

    @Override
    public int describeContents() {
        // 0 means the flattened data holds no file descriptors.
        return 0;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * cover has a setter but no getter, so it is carried through parcels without being read in
     * this class.
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getReqJSON() {
        return reqJSON;
    }

    public void setReqJSON(String reqJSON) {
        this.reqJSON = reqJSON;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }
}
