// Stand-in for the push client com.netease.pushclient.PushClientReceiver: routes the push service's
// broadcasts (new device id, pushed message) to the app's overrides; a pushed message is shown as a
// notification.
package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;

public class PushClientReceiver extends BroadcastReceiver {
	private static int nextNotificationId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_NEW_DEVID.equals(action)) {
			onGetNewDevId(context, intent.getStringExtra(PushManager.EXTRA_DEVID));
		} else if (PushManager.ACTION_NOTIFY_MESSAGE.equals(action)) {
			onReceiveNotifyMessage(context, new NotifyMessage(
					intent.getStringExtra(PushManager.EXTRA_TITLE), intent.getStringExtra(PushManager.EXTRA_MSG)));
		}
	}

	public void onGetNewDevId(Context context, String devId) {
	}

	public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(notifyMessage.mTitle)
				.setContentText(notifyMessage.mMsg)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(nextNotificationId++, notification);
	}
}
