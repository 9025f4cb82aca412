/*
 * Reads and writes string values in the single private preferences file named by
 * Constant.OA_PREFERENCE.
 */
package com.quarelor.app.hybridapp.tool;

import android.content.Context;

/**
 * Strings kept in the app's SharedPreferences file.
 */
public class ShareUtils {

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(Constant.OA_PREFERENCE, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // commit writes to disk before returning, so a read right after sees the value.
        context.getSharedPreferences(Constant.OA_PREFERENCE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
