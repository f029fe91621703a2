package com.tencent.omgid.env;

/**
 * 当前使用的 omg id 和 other(biz) id
 */
public class OmgIdHolder {
    public static volatile OmgIdHolder instance;

    public LocalOmgIds.OmgIdEntry omgIdEntry;
    public LocalOmgIds.OmgIdEntry otherIdEntry;
}
