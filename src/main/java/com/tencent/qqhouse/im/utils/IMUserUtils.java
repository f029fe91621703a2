package com.tencent.qqhouse.im.utils;

import android.text.TextUtils;

import com.tencent.qqhouse.im.database.User;
import com.tencent.qqhouse.im.model.net.IMUserNet;

/**
 * Reads the flags of a chat user, and writes them back from a stored row.
 */
public class IMUserUtils {

    /** A consultant has an rc id. */
    public static boolean hasRcId(IMUserNet user) {
        return user != null && !TextUtils.isEmpty(user.getRcId());
    }

    public static boolean isOnline(IMUserNet user) {
        return user != null && user.getIsOnline() == 1;
    }

    public static boolean isBlacklisted(IMUserNet user) {
        return user != null && user.getIsBlack() == 1;
    }

    public static String encodeAgentFlag(User user) {
        return Boolean.TRUE.equals(user.getIsAgent()) ? "1" : "";
    }

    public static int encodeOnlineFlag(User user) {
        return Boolean.TRUE.equals(user.getIsOnline()) ? 1 : 0;
    }

    public static int encodeBlackFlag(User user) {
        return Boolean.TRUE.equals(user.getIsBlack()) ? 1 : 0;
    }
}
