/*
 * Reads the device brand string the platform reports in Build.BRAND.
 */
package com.quarelor.app.hybridapp.push;

public class MmUtil {

    /**
     * 手机品牌，如 Xiaomi
     */
    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }
}
