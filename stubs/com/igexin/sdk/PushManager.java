// Stand-in for the Getui push SDK (com.igexin), not served: Getui's server can't be had, so push
// is started with no service behind it and no client id ever comes.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    public void turnOnPush(Context context) {
    }
}
