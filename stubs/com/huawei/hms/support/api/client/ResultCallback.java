// Stand-in for Huawei Mobile Services (HMS), not on this machine: receives a PendingResult.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {

    void onResult(R result);
}
