// Stand-in for the Xiaomi MiPush SDK, not served: registerPush plays the push server, making a
// registration id from its input and broadcasting the "register" result to the app's receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;

public class MiPushClient {

    /** The action the app's PushMessageReceiver is declared for in the manifest. */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    public static final String COMMAND_REGISTER = "register";

    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_ARGUMENTS = "arguments";
    static final String EXTRA_RESULT_CODE = "result_code";
    static final String EXTRA_REASON = "reason";

    /** Result code of a registration with an empty app id or key. */
    static final long ERROR_INVALID_APP = 70000001L;

    public static void registerPush(Context context, String appId, String appKey) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_COMMAND, COMMAND_REGISTER);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            intent.putExtra(EXTRA_RESULT_CODE, ERROR_INVALID_APP);
            intent.putExtra(EXTRA_REASON, "appId or appKey is empty");
        } else {
            ArrayList<String> arguments = new ArrayList<>();
            arguments.add(hex(appId + ":" + appKey + ":" + context.getPackageName()));
            intent.putStringArrayListExtra(EXTRA_ARGUMENTS, arguments);
            intent.putExtra(EXTRA_RESULT_CODE, 0L);
        }
        context.sendBroadcast(intent);
    }

    private static String hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
