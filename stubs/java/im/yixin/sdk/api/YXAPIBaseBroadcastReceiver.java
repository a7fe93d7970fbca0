// Stand-in for the Yixin SDK (im.yixin.sdk.api): receives Yixin's "app started" broadcast, registers
// the app's id with Yixin and hands the message on.
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.sdk.channel.YXMessageProtocol;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_APP_STARTED = "im.yixin.sdk.api.Intent.ACTION_APP_STARTED";

	protected abstract String getAppId();

	protected abstract void onAfterYixinStart(YXMessageProtocol msg);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_APP_STARTED.equals(intent.getAction())) {
			return;
		}
		YXAPIFactory.createYXAPI(context, getAppId()).registerApp();
		onAfterYixinStart(new YXMessageProtocol());
	}
}
