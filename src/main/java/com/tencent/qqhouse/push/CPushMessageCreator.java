/*
 * A Parcelable creator that rebuilds a CPushMessage through its Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package com.tencent.qqhouse.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CPushMessage 的 Parcelable 构造器
 */
class CPushMessageCreator implements Parcelable.Creator<CPushMessage> {

    @Override
    public CPushMessage createFromParcel(Parcel in) {
        return new CPushMessage(in);
    }

    @Override
    public CPushMessage[] newArray(int size) {
        return new CPushMessage[size];
    }
}
