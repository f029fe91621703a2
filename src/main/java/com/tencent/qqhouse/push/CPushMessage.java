/*
 * Models one push message (badge, sound, body, house id, message id and url) and converts it in
 * three ways: buildFromString parses it from a JSON payload, writeToParcel and the Parcel
 * constructor move it across a Parcel, and the class can be serialized. MessageReceiver calls
 * buildFromString on incoming push data and builds a notification from the fields. equals and
 * hashCode cover all six fields, so messages with the same content count as equal.
 */
package com.tencent.qqhouse.push;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CPushMessage implements Parcelable, Serializable {
    public static final Parcelable.Creator<CPushMessage> CREATOR = new CPushMessageCreator();
    private static final long serialVersionUID = -8816592806835215573L;

    public int badge;
    public String body; // 消息主体
    public String house_id; // 楼盘ID
    public String msg_id; // 消息ID
    public String sound; // 提示音
    public String url;// 跳转网页的url

    public CPushMessage() {

    }

    /**
     * Reads the fields in the exact order writeToParcel writes them (sound, badge, body, house_id,
     * msg_id, url); changing one order without the other shifts every value into the wrong field.
     */
    CPushMessage(Parcel in) {
        sound = in.readString();
        badge = in.readInt();
        body = in.readString();
        house_id = in.readString();
        msg_id = in.readString();
        url = in.readString();
    }

    /**
     * Returns a message only when the JSON has an "aps" object that holds an "alert" object; badge
     * and sound are optional, but body, houseid and url inside alert are required, because
     * getString throws JSONException when a key is missing and the catch then returns null.
     */
    public static CPushMessage buildFromString(String jsonStr) {
        CPushMessage msg = new CPushMessage();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("aps")) {
                JSONObject apsObject = jsonObject.getJSONObject("aps");
                if (apsObject.has("badge")) {
                    msg.badge = apsObject.getInt("badge");
                }
                if (apsObject.has("sound")) {
                    msg.sound = apsObject.getString("sound");
                }
                if (apsObject.has("alert")) {
                    JSONObject alertObject = apsObject.getJSONObject("alert");
                    msg.body = alertObject.getString("body");
                    msg.house_id = alertObject.getString("houseid");
                    msg.url = alertObject.getString("url");
                    // The message id is copied from the house id, so two pushes about the same
                    // house get the same msg_id.
                    msg.msg_id = msg.house_id;
                    return msg;
                }
            }
            // no alert content: not a usable push message
            msg = null;
        } catch (JSONException e) {
            e.printStackTrace();
            msg = null;
        }
        return msg;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no flags are returned.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof CPushMessage)) {
            return false;
        }
        CPushMessage other = (CPushMessage) o;
        // TextUtils.equals treats two nulls as equal, so fields that a parse left unset still
        // compare equal.
        return badge == other.badge && TextUtils.equals(sound, other.sound)
                && TextUtils.equals(body, other.body) && TextUtils.equals(house_id, other.house_id)
                && TextUtils.equals(msg_id, other.msg_id) && TextUtils.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        // Null fields become the text "null" in the concatenation, so equal messages get equal
        // hashes; for example sound "a", badge 1 and the rest null hash the string
        // "a1nullnullnullnull".
        return (sound + badge + body + house_id + msg_id + url).hashCode();
    }

    /**
     * Produces a readable dump of all fields for debug logging.
     */
    public String printString() {
        String str = "";
        str += " msg sound:" + sound;
        str += " msg badge:" + badge;
        str += " msg body:" + body;
        str += " msg house_id:" + house_id;
        str += " msg msg_id:" + msg_id;
        str += " msg url:" + url;
        return str;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sound);
        dest.writeInt(badge);
        dest.writeString(body);
        dest.writeString(house_id);
        dest.writeString(msg_id);
        dest.writeString(url);
    }
}
