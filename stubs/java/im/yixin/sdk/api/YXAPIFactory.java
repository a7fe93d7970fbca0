// Stand-in for the Yixin SDK (im.yixin.sdk.api): makes the IYXAPI handle. This stand-in keeps the
// registered app ids (REGISTERED) and every request sent (SENT).
package im.yixin.sdk.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YXAPIFactory {
	public static final List<String> REGISTERED = Collections.synchronizedList(new ArrayList<String>());
	public static final List<SendMessageToYX.Req> SENT = Collections.synchronizedList(new ArrayList<SendMessageToYX.Req>());

	public static IYXAPI createYXAPI(Context context, String appId) {
		return new Api(appId);
	}

	private static class Api implements IYXAPI {
		private final String appId;
		private boolean registered = false;

		Api(String appId) {
			this.appId = appId;
		}

		public boolean registerApp() {
			registered = appId != null && appId.length() > 0;
			if (registered) {
				REGISTERED.add(appId);
			}
			return registered;
		}

		public boolean sendRequest(SendMessageToYX.Req req) {
			Log.d("Yixin", "sendRequest " + req.transaction + " scene " + req.scene + " from " + appId);
			SENT.add(req);
			return registered;
		}
	}
}
