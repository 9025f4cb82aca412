// Stand-in for AMap location (com.amap.api:location), which needs AMap's servers: gets the fix.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
