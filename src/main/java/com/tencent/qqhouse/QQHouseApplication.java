/*
 * Passes Tinker the enable flags and the delegate's class name; the name is only a string, so
 * renaming that class means changing this literal too.
 */
package com.tencent.qqhouse;

import com.tencent.bugly.beta.tinker.TinkerApplication;

/**
 * 应用入口：Tinker 壳，生命周期交给 hotfix.QQHouseApplicationLike
 */
public class QQHouseApplication extends TinkerApplication {

    // Tinker 全部功能（dex、so、资源）
    private static final int TINKER_ENABLE_ALL = 0x7;

    public QQHouseApplication() {
        super(TINKER_ENABLE_ALL, "com.tencent.qqhouse.hotfix.QQHouseApplicationLike");
    }
}
