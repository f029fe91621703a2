/*
 * Envelope for a JSON message: Gson fills an int type and an optional nested H5 payload from the
 * keys type and h5_data, and the whole object can be parcelled with that payload nested inside it.
 */
package com.tencent.qqhouse.im.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class JsonMessage implements Parcelable {

    public static final int TYPE_HOUSE_NEWS = 1;

    /**
     * H5页面
     */
    public static final int TYPE_H5 = 2;

    @SerializedName("type")
    private int mType;

    @SerializedName("h5_data")
    private JsonH5Message mH5Data;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public JsonH5Message getH5Data() {
        return mH5Data;
    }

    public void setH5Data(JsonH5Message h5Data) {
        mH5Data = h5Data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeParcelable(mH5Data, flags);
    }

    public JsonMessage() {

    }

    private JsonMessage(Parcel in) {
        mType = in.readInt();
        // Reads the fields in the order writeToParcel wrote them; the class loader lets the nested
        // JsonH5Message be found.
        mH5Data = in.readParcelable(JsonH5Message.class.getClassLoader());
    }

    public static final Creator<JsonMessage> CREATOR = new Creator<JsonMessage>() {
        public JsonMessage createFromParcel(Parcel in) {
            return new JsonMessage(in);
        }

        public JsonMessage[] newArray(int size) {
            return new JsonMessage[size];
        }
    };
}
