/*
 * Turns JSON response strings into the IM network model classes with Gson. Five typed parsers
 * share one pattern: build a new Gson, deserialize into a fixed class, and on any exception log
 * the message through LogUtils and return null, so callers must null-check the result. parseJson
 * is the generic variant for any class, but it catches only JsonSyntaxException and prints its
 * stack trace, so other Gson failures propagate to the caller.
 */
package com.tencent.qqhouse.im.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.qqhouse.im.model.net.IMCommonState;
import com.tencent.qqhouse.im.model.net.IMGroupInfo;
import com.tencent.qqhouse.im.model.net.IMMessageList;
import com.tencent.qqhouse.im.model.net.IMSendMessage;
import com.tencent.qqhouse.im.model.net.IMSetMessageRead;
import com.tencent.qqhouse.utils.LogUtils;

public class IMJsonParser {

    /**
     * 设置已读消息
     */
    public static IMSetMessageRead parseSetMessageRead(String response) {
        // A null response yields null from Gson without reaching the catch, so a null result means
        // either no input or a failed parse.
        try {
            return new Gson().fromJson(response, IMSetMessageRead.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return null;
    }

    public static IMMessageList parseMessageList(String response) {
        try {
            return new Gson().fromJson(response, IMMessageList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return null;
    }

    public static IMSendMessage parseSendMessage(String response) {
        try {
            return new Gson().fromJson(response, IMSendMessage.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return null;
    }

    public static IMCommonState parseCommonState(String response) {
        try {
            return new Gson().fromJson(response, IMCommonState.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return null;
    }

    public static IMGroupInfo parseGroupInfo(String response) {
        try {
            return new Gson().fromJson(response, IMGroupInfo.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return null;
    }

    /**
     * JSON -> Object
     *
     * @param json json格式字符串
     * @param cls  要转换的对象类型
     */
    public static <T> T parseJson(String json, Class<T> cls) {
        T obj = null;
        try {
            // Unlike the typed parsers, a JsonIOException or any other runtime failure is not
            // caught here and escapes to the caller.
            obj = new Gson().fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
