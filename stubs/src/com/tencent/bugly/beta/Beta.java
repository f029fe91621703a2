// Stand-in for Bugly's upgrade/hot-fix front (com.tencent.bugly.beta.Beta): installTinker keeps the
// ApplicationLike it is given; no patch is fetched or applied.
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.tinker.TinkerApplicationLike;

public class Beta {

    private static TinkerApplicationLike applicationLike;

    public static synchronized void installTinker(TinkerApplicationLike like) {
        applicationLike = like;
    }
}
