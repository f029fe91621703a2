/*
 * Logs the per-location check codes for the omg id and the biz id as one info line. The two
 * SparseArrays are keyed by storage location and turned into codes by CheckResult.buildCode.
 */
package com.tencent.omgid.business;

import android.content.Context;
import android.util.SparseArray;

import com.tencent.omgid.util.Logger;

/**
 * 记录本地各存储位置的 id 检查结果（上报服务器未指定，记录在本地日志中）
 */
public class SendLocalCheckResultRunnable implements Runnable {
    private final SparseArray<OmgidCheckResult> omgIdCheckResults;
    private final SparseArray<BizIdCheckResult> bizIdCheckResults;

    public SendLocalCheckResultRunnable(Context context, SparseArray<OmgidCheckResult> omgIdCheckResults,
                                        SparseArray<BizIdCheckResult> bizIdCheckResults) {
        this.omgIdCheckResults = omgIdCheckResults;
        this.bizIdCheckResults = bizIdCheckResults;
    }

    @Override
    public void run() {
        // Logger.info drops this line unless logging was turned on with Logger.setEnabled.
        Logger.info("local check omgid=" + CheckResult.buildCode(omgIdCheckResults)
                + " bizid=" + CheckResult.buildCode(bizIdCheckResults));
    }
}
