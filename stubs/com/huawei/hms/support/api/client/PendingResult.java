// Stand-in for Huawei Mobile Services (HMS), not on this machine: a result that arrives later.
package com.huawei.hms.support.api.client;

public interface PendingResult<R> {

    void setResultCallback(ResultCallback<R> callback);
}
