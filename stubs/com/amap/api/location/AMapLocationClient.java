// Stand-in for AMap location (com.amap.api:location), which needs AMap's servers: uses the platform's
// last known location and Geocoder, and delivers the result later on the main thread, once, to the listener
// set by then or, when none is, to the next one set.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

    private static final int ERROR_NO_FIX = 4;
    private static final int ERROR_NO_ADDRESS = 8;
    private static final int ERROR_NO_PERMISSION = 12;

    private final Context context;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile AMapLocationListener listener;

    private volatile AMapLocation result;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            AMapLocationListener target = listener;
            AMapLocation location = result;
            if (target != null && location != null) {
                result = null;
                target.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
        if (listener != null && result != null) {
            handler.post(deliver);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Computes the fix at once on the calling thread and delivers it a single time; the AMap
     * client by default keeps delivering fixes at an interval until stopLocation.
     */
    public void startLocation() {
        handler.removeCallbacks(deliver);
        result = locate();
        handler.post(deliver);
    }

    /** AMap's WebView (H5) assistant location: nothing to do without AMap. */
    public void startAssistantLocation() {
    }

    public void stopAssistantLocation() {
    }

    public void stopLocation() {
        handler.removeCallbacks(deliver);
        result = null;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new AMapLocation(ERROR_NO_PERMISSION, null);
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            return new AMapLocation(ERROR_NO_FIX, null);
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    sb.append(address.getAddressLine(i));
                }
                return new AMapLocation(0, sb.toString());
            }
        } catch (IOException e) {
            // 无网络或无地理编码服务
        }
        return new AMapLocation(ERROR_NO_ADDRESS, null);
    }
}
