/*
 * Carries one gallery entry made of three strings, desc, url and id, and can travel either through
 * Java serialization or through an Android Parcel.
 */
package com.tencent.qqhouse.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NewsGalleyContent implements Serializable, Parcelable {

    private String desc;
    private String url;
    private String id;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public NewsGalleyContent() {
    }

    /**
     * Reads the three strings in the same order that writeToParcel writes them. Changing one order
     * without the other would put values into the wrong fields.
     */
    protected NewsGalleyContent(Parcel in) {
        desc = in.readString();
        url = in.readString();
        id = in.readString();
    }

    /**
     * The Parcelable contract needs this static CREATOR to rebuild single instances and typed
     * arrays from a Parcel.
     */
    public static final Creator<NewsGalleyContent> CREATOR = new Creator<NewsGalleyContent>() {
        @Override
        public NewsGalleyContent createFromParcel(Parcel in) {
            return new NewsGalleyContent(in);
        }

        @Override
        public NewsGalleyContent[] newArray(int size) {
            return new NewsGalleyContent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(desc);
        dest.writeString(url);
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }
}
