/*
 * Turns a broadcast into a status-bar notification with the app icon and name, the intent's "msg"
 * extra as text, a blue LED and the default sound. Tapping it opens AdvanceDino.
 */
package com.netease.riseofdinos;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

public class DinoAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		NotificationManager notificationMananger = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, context.getString(R.string.app_name), System.currentTimeMillis());
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 3000;
        // The LED shows with the colour and time above. Auto-cancel removes the notification once
        // it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        notification.defaults = Notification.DEFAULT_SOUND;

        Intent notificationIntent = new Intent(context, AdvanceDino.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);

        // With no "msg" extra this is null.
        String msg = intent.getStringExtra("msg");
        notification.setLatestEventInfo(context, context.getString(R.string.app_name), msg, contentIntent);
        // The fixed id 0 makes each new notification replace the previous one rather than stack
        // with it.
        notificationMananger.notify(0, notification);
	}

}
