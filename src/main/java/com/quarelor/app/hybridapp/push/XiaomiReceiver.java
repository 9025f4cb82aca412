/*
 * Receives push SDK callbacks and keeps the latest registration id, alias, account, topic and
 * accept-time window in instance fields. Only a successful "register" reported through
 * onCommandResult leaves the class. It fills a PushModel with the token and type 1, posts it on
 * the default EventBus and appends an entry to the local log file. onReceiveRegisterResult records
 * the same id but posts nothing, so subscribers rely on the command-result path. Every callback
 * first writes the raw message to Logger.
 */
package com.quarelor.app.hybridapp.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.quarelor.app.hybridapp.model.PushModel;
import com.quarelor.app.hybridapp.tool.LocalLogUtil;
import com.quarelor.app.hybridapp.tool.Logger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** 小米推送
 */
public class XiaomiReceiver extends PushMessageReceiver {
	/**
	 * Per-instance state: each field holds the argument of the last successful matching command,
	 * or a topic or alias taken from a notification.
	 */
	private String mRegId;
	private String mAlias;
	private String mAccount;
	private String mStartTime;
	private String mEndTime;
	private String mTopic;

	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		Logger.w("xiaomi推送" + "=======1" + message);
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		Logger.w("xiaomi推送" + "=======2" + message);
		// Topic wins over alias: a message carrying both updates only mTopic, and one carrying
		// neither leaves both fields unchanged.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		Logger.w("xiaomi推送" + "=======3" + message);
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Logger.w("xiaomi推送" + "=======4" + message);
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Arguments are read by position and become null when the list is null or too short, e.g.
		// a one-element list sets cmdArg1 and leaves cmdArg2 null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		if ("register".equals(command)) {
			// Every branch acts only on a result code of 0; any other code leaves the fields
			// untouched.
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				PushModel pushModel = new PushModel();
				pushModel.token = mRegId;
				pushModel.type = 1;
				// PushModel subscribers receive this on the default bus before the local log entry
				// is written.
				EventBus.getDefault().post(pushModel);
				LocalLogUtil.saveLog2SD("XiaomiReceiver", "小米推送成功==" + mRegId.toString());
				Logger.w("小米推送成功==" + mRegId.toString());

			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;

			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;

			}
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;

			}
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;

			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;

			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;

			}
		} else if ("accept-time".equals(command)) {
			// accept-time uses two arguments, e.g. ["a","b"] sets mStartTime to "a" and mEndTime
			// to "b"; with only one argument mEndTime becomes null.
			if (message.getResultCode() == 0L) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;

			}
		} else {
			message.getReason();
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {
		Logger.w("xiaomi推送" + "=======6" + message);
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;

			}
		} else {
			message.getReason();
		}
	}

	

	/**
	 * Formats the current time as month-day and hour:minute:second; hh is the 12-hour field and
	 * the pattern adds no AM/PM marker.
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getSimpleDate() {
		SimpleDateFormat format =  new SimpleDateFormat("MM-dd hh:mm:ss");
		return format.format(new Date());
		
		
	}

}
