// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): makes the IWXAPI handle. This stand-in keeps the registered app
// ids and every request sent (SENT), and turns WeChat's intent extras back into a response
// ("_wxapi_baseresp_errcode") or a show-message request ("_wxapi_command_type" 4).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
	public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";

	public static final List<String> REGISTERED = Collections.synchronizedList(new ArrayList<String>());
	public static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(appId);
	}

	private static class Api implements IWXAPI {
		private final String appId;
		private boolean registered = false;

		Api(String appId) {
			this.appId = appId;
		}

		public boolean registerApp(String id) {
			registered = id != null && id.equals(appId);
			if (registered) {
				REGISTERED.add(id);
			}
			return registered;
		}

		public boolean sendReq(BaseReq req) {
			Log.d("WeChat", "sendReq type " + req.getType() + " " + req.transaction + " from " + appId);
			SENT.add(req);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null) {
				return false;
			}
			if (intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) == 4) {
				handler.onReq(new ShowMessageFromWX.Req());
				return true;
			}
			if (intent.hasExtra(EXTRA_ERRCODE)) {
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
				handler.onResp(resp);
				return true;
			}
			return false;
		}
	}
}
