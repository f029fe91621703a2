/*
 * Carries an H5 card's picture, title and URL, and lets it cross Android component boundaries as a
 * Parcelable. The getters route each field through StringUtils.nullToEmpty, whereas the parcel
 * writes and reads the raw fields.
 */
package com.tencent.qqhouse.im.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqhouse.utils.StringUtils;

public class JsonH5Message implements Parcelable {
    private String pic;
    private String title;
    private String url;

    public String getPic() {
        return StringUtils.nullToEmpty(pic);
    }

    public void setPic(String pic) {
        this.pic = pic;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order pic, title, url must match the read order in the Parcel constructor, or
        // the fields swap when unparcelled.
        dest.writeString(pic);
        dest.writeString(title);
        dest.writeString(url);
    }

    public JsonH5Message() {

    }

    private JsonH5Message(Parcel in) {
        pic = in.readString();
        title = in.readString();
        url = in.readString();
    }

    /**
     * This static CREATOR is required by the Android framework to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<JsonH5Message> CREATOR = new Creator<JsonH5Message>() {
        public JsonH5Message createFromParcel(Parcel in) {
            return new JsonH5Message(in);
        }

        public JsonH5Message[] newArray(int size) {
            return new JsonH5Message[size];
        }
    };
}
