package com.tencent.oma.push.guid;

/**
 * GUID 客户端的运行模式
 */
public enum Mode {
    RELEASE, DEBUG
}
