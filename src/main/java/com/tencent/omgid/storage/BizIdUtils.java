/*
 * Turns an OmgIdStorage location constant into a short log name; any other value gives "unknown "
 * plus the number, e.g. 5 gives "unknown 5".
 */
package com.tencent.omgid.storage;

/**
 * 本地存储位置的名字
 */
public class BizIdUtils {
    public static String typeToName(int type) {
        switch (type) {
            case OmgIdStorage.LOCATION_PREFS:
                return "prefs";
            case OmgIdStorage.LOCATION_FILE:
                return "file";
            default:
                return "unknown " + type;
        }
    }
}
