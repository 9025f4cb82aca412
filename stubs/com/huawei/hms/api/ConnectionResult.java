// Stand-in for Huawei Mobile Services (HMS), not on this machine: the result of a connection attempt.
package com.huawei.hms.api;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    /** HMS is not installed. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
