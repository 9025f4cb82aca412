// Stand-in for the Xiaomi MiPush SDK, not served: turns MiPushClient's broadcast into callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage message = new MiPushCommandMessage(
                intent.getStringExtra(MiPushClient.EXTRA_COMMAND),
                intent.getStringArrayListExtra(MiPushClient.EXTRA_ARGUMENTS),
                intent.getLongExtra(MiPushClient.EXTRA_RESULT_CODE, 0L),
                intent.getStringExtra(MiPushClient.EXTRA_REASON));
        // Callbacks run straight from onReceive, on the main thread; the MiPush SDK calls them on
        // a background thread.
        onCommandResult(context, message);
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
            onReceiveRegisterResult(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
