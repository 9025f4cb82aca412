/*
 * Holds the custom permission name strings declared for the app, grouped under a nested permission
 * class.
 */
package com.quarelor.app.hybridapp;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.quarelor.hybrid.permission.MIPUSH_RECEIVE";
        public static final String hybrid = "getui.permission.GetuiService.com.quarelor.hybrid";
    }
}
