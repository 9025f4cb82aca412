/*
 * Stateless helpers for toasts, installed-activity checks, WebView zoom buttons, network state,
 * bitmap sample sizes, dp-to-pixel conversion and readable file sizes.
 */
package com.quarelor.app.uilib.tool;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.Locale;

public class Utils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 该Activity是否已安装
     */
    public static boolean isInstalled(Context context, ComponentName componentName) {
        try {
            // The lookup succeeds only for an installed component; a missing one throws
            // NameNotFoundException.
            context.getPackageManager().getActivityInfo(componentName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setZoomControlGoneX(WebSettings settings, boolean show) {
        // The flag passes straight through, so true shows the on-screen zoom buttons.
        settings.setDisplayZoomControls(show);
    }

    /**
     * 隐藏缩放按钮
     */
    public static void setZoomControlGone(WebView view) {
        setZoomControlGoneX(view.getSettings(), false);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Doubles the factor while both halved dimensions stay at or above the request. For example,
     * 4000x3000 against 1080x1080 gives 2, and any image within the request gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static int convertDIP2PX(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 4 dp at density 2.625 is 10.5 + 0.5, so 11 px.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Binary units with two decimals in a US locale: 1023 gives "1023B" and 1536 gives "1.50KB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }
}
