// Stand-in for AMap location (com.amap.api:location), which needs AMap's servers: one fix and its address.
package com.amap.api.location;

public class AMapLocation {

    private final int errorCode;

    private final String address;

    AMapLocation(int errorCode, String address) {
        this.errorCode = errorCode;
        this.address = address;
    }

    /** 0 on success. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }
}
