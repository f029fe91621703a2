package com.tencent.qqhouse;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * 应用入口：Tinker 壳，生命周期交给 hotfix.QQHouseApplicationLike
 */
public class QQHouseApplication extends TinkerApplication {

    public QQHouseApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.tencent.qqhouse.hotfix.QQHouseApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
