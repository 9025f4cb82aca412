// Stand-in for Huawei Mobile Services (HMS), not on this machine: HMS debug logging switch.
package com.huawei.hms.support.log;

import android.content.Context;

public class HMSDebugger {

    private static final HMSDebugger INSTANCE = new HMSDebugger();

    public static HMSDebugger log(Context context, LogLevel level) {
        return INSTANCE;
    }

    /** HMS is absent, so it writes no logs to switch on. */
    public void on() {
    }
}
