package com.quarelor.app.hybridapp;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric starts this in place of MyAppLike (its "Test" prefix rule). The host has no
 * native library folder, so SoLoader, which Fresco starts, loads through the JVM instead.
 */
public class TestMyAppLike extends MyAppLike {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
