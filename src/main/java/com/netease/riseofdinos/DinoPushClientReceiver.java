/*
 * Handles push-service callbacks: it logs each new device id, or that it is empty. Before the base
 * class handles an incoming notification, its title is replaced with the app name.
 */
package com.netease.riseofdinos;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

public class DinoPushClientReceiver extends PushClientReceiver {
    @Override
    public void onGetNewDevId(Context context, String devId) {
        if (TextUtils.isEmpty(devId)) {
            Log.d("Ngpush", "devId is empty");
        } else {
            Log.d("Ngpush", context.getPackageName() + "onGetToken:" + devId);
        }
    }
    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        notifyMessage.mTitle = context.getString(R.string.app_name);
        super.onReceiveNotifyMessage(context, notifyMessage);
        Log.d("Ngpush", notifyMessage.toString());
    }
}
