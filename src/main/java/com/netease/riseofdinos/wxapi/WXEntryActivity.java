/*
 * Receives the callbacks that the WeChat SDK routes back into the app. Each launching or new
 * intent is handed to the SDK, which calls onReq or onResp on this activity. A response shows a
 * toast and reports success to native code only on ERR_OK, and then the activity closes.
 */
package com.netease.riseofdinos.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.netease.riseofdinos.AdvanceDino;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static IWXAPI wxApi;

	static {
		// The library loads when the class initializes, so the native WeiXinSharedSuccess can link
		// even if no other class has loaded the library yet.
		System.loadLibrary("cocos2djs");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// The handle is static and rebuilt on each onCreate, so onNewIntent uses the one from the
		// latest creation.
		wxApi = WXAPIFactory.createWXAPI(this, AdvanceDino.WEI_XIN_APP_ID, false);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// After setIntent, later getIntent calls return this intent instead of the one that
		// started the activity.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 3: // get message from WeChat
			goToGetMsg();
			break;
		case 4: // show message from WeChat
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Auth-denied and any unlisted code show the same toast, while user cancel has its own.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, "\u9352\u55d5\u97e9\u6fb6\u8fab\u89e6", Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "\u9359\u6828\u79f7\u9352\u55d5\u97e9", Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this, "\u9352\u55d5\u97e9\u93b4\u612c\u59db\u6d5c\ufffd", Toast.LENGTH_LONG).show();
			WeiXinSharedSuccess(true);
			break;
		default:
			Toast.makeText(this, "\u9352\u55d5\u97e9\u6fb6\u8fab\u89e6", Toast.LENGTH_LONG).show();
			break;

		}
		// This runs for every response code, so the activity never stays open after a reply.
		finish();
	}

	private void goToGetMsg() {
		Log.v("dev_a", "getMsg from wx ...");
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		Log.v("dev_a", "show msg from wx ...");
	}

	public static native void WeiXinSharedSuccess(boolean isSuccess);

}
