package com.tencent.qqhouse.im.utils;

public class ChatTypeUtils {

    /** The server's int flags are 1 for yes. */
    public static boolean isTypeOne(int value) {
        return value == 1;
    }
}
