// Stand-in for XG push's registration result (com.tencent.android.tpush.XGPushRegisterResult).
package com.tencent.android.tpush;

import java.io.Serializable;

/**
 * This stub has no getters, unlike the library's class, which offers getToken() and getAccessId().
 */
public class XGPushRegisterResult implements Serializable {

    private final long accessId;
    private final String token;

    XGPushRegisterResult(long accessId, String token) {
        this.accessId = accessId;
        this.token = token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [accessId=" + accessId + ", token=" + token + "]";
    }
}
