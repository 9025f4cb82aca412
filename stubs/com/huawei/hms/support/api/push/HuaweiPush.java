// Stand-in for Huawei Mobile Services (HMS), not on this machine: the push token request.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;

public class HuaweiPush {

    public static class HuaweiPushApi {

        /** No HMS push server here: no token ever comes, so the callback is never called. */
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<TokenResult>() {
                @Override
                public void setResultCallback(ResultCallback<TokenResult> callback) {
                }
            };
        }
    }
}
