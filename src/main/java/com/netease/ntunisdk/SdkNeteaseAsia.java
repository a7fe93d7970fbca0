/*
 * Adapts the Mpay account, payment and sharing library to the SdkBase plugin interface, so the
 * host game calls the generic login, logout, order and share methods while this class forwards
 * them to an MpayApi instance. init must run first: it builds that instance from the APPID,
 * SCR_ORIENTATION and GAME_REGION properties and attaches LoginCallback. Login results come back
 * asynchronously through LoginCallback, which writes UIN, SESSION and DEVICE_ID into the shared
 * property store that the getters read back. Payments and shares also report back through
 * callbacks that call checkOrderDone and shareFinished.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.User;
import com.netease.mpay.sharer.DefaultShareContent;
import com.netease.mpay.sharer.LinkShareContent;
import com.netease.mpay.sharer.ShareResults;
import com.netease.mpay.sharer.SharingCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;

public class SdkNeteaseAsia extends SdkBase {
	private final static String TAG = "UniSDK netease asia";

	/**
	 * Stays null until init runs; most accessors check it and return a not-logged-in value such as
	 * "not_login", "" or 0 instead of calling the library.
	 */
	private MpayApi sdkInstance = null;
	/**
	 * Read only inside init, so setDebugMode must be called before init for the sandbox
	 * environment to be chosen.
	 */
	private boolean debugMode = false;
	/**
	 * One callback is shared by every share call; only the success flag reaches shareFinished, and
	 * the error message is just logged.
	 */
	private SharingCallback mSharingCallback = new SharingCallback() {
		@Override
		public void onCompleted(ShareResults result) {
			Log.d(TAG, "share reslut:" + result.isSharedSuccess() + ", errorMessage:" + result.errorMessage);
			shareFinished(result.isSharedSuccess());
		}
	};

	public SdkNeteaseAsia(Context cxt) {
		super(cxt);
	}

	/**
	 * Sets the feature flags, builds the MpayConfig, picks the environment and region, creates the
	 * API, then reports to the listener.
	 */
	@Override
	public void init(OnFinishInitListener listener) {
		Log.i(TAG, "try netease init current thread:" + Thread.currentThread().getId());
		setPropInt("FEATURE_HAS_LOGOUT", 1);
		setPropInt("FEATURE_HAS_MANAGER", 1);
		setPropInt("FEATURE_HAS_SHARE", 1);

		String gameId = getPropStr("APPID");
		int screenOrientation = getPropInt("SCR_ORIENTATION", 4);

		// Mpay login option flags
		int loginOptions = 0;
		if(hasFeature("ENABLE_EXLOGIN_GUEST")) {
			loginOptions |= 1;
		}
		loginOptions |= 4;
		loginOptions |= 8;
		MpayConfig mpayConfig = new MpayConfig();
		mpayConfig.setLoginOptions(loginOptions);
		// map the SDK screen orientation to the Mpay value
		if (screenOrientation == 2){
			mpayConfig.setScreenOrientation(2);
		} else if (screenOrientation == 1){
			mpayConfig.setScreenOrientation(1);
		} else if (screenOrientation == 5) {
			mpayConfig.setScreenOrientation(3);
		}else if (screenOrientation == 3) {
			mpayConfig.setScreenOrientation(4);
		}else{
			mpayConfig.setScreenOrientation(0);
		}

		String gameRegion = getPropStr("GAME_REGION");
		MpayApi.NeteaseMpayGameRegion region = MpayApi.NeteaseMpayGameRegion.NeteaseMpayGameRegionAsia;
		// Calling equals on the literal tolerates a null property; only exact lowercase "us" or
		// "sa" change the region, and everything else stays Asia.
		if("us".equals(gameRegion)) {
			region = MpayApi.NeteaseMpayGameRegion.NeteaseMpayGameRegionUS;
		} else if("sa".equals(gameRegion)){
			region = MpayApi.NeteaseMpayGameRegion.NeteaseMpayGameRegionSA;
		}

		if (debugMode) {
			sdkInstance = new MpayApi((Activity) myCtx,
					gameId, "Mpay_Sandbox_Environment", mpayConfig, region);
		} else {
			sdkInstance = new MpayApi((Activity) myCtx,
					gameId, "Mpay_Product_Environment", mpayConfig, region);
		}

		// DEVICE_ID is cleared here and filled only when LoginCallback.onLoginSuccess runs.
		setPropStr("DEVICE_ID", null);
		// The authentication callback is attached whether or not a listener is passed.
		sdkInstance.setAuthenticationCallback(new LoginCallback());
		if (listener != null) {
			if(sdkInstance == null) {
				listener.finishInit(1);
			} else {
				listener.finishInit(0);
			}
		}
	}

	@Override
	public void setDebugMode(boolean isOpen) {
		debugMode = isOpen;
	}

	/**
	 * The session comes from the SESSION property written at login, but hasLogin asks the library
	 * live, so a stale property is hidden once the library has no user.
	 */
	@Override
	public String getLoginSession() {
		if(sdkInstance == null) {
			Log.e(TAG, "SDK is uninitialized!");
			return "not_login";
		}
		return hasLogin() ? getPropStr("SESSION") : "not_login";
	}


    @Override
    public String getDeviceId() {
		if(sdkInstance == null) {
			Log.e(TAG, "SDK is uninitialized!");
			return "";
		}
        return hasLogin() ? getPropStr("DEVICE_ID") : "";
    }

	@Override
	public String getLoginUid() {
		if(sdkInstance == null) {
			Log.e(TAG, "SDK is uninitialized!");
			return "";
		}
        return hasLogin() ? getPropStr("UIN") : "";
	}

	@Override
	public void checkOrder(OrderInfo orderInfo) {
		Log.d(TAG, String.format("try netease asia checkOrder, orderId=%s", orderInfo.getOrderId()));
		String appName = getPropStr("APP_NAME");
		String orderName = orderInfo.getProductName();
		// Total price as a float string, e.g. a price of 1.5 with count 3 gives "4.5".
		String productPrice = Float.valueOf(orderInfo.getProductCurrentPrice() * orderInfo.getCount()).toString();
		// Yields "" when no user is logged in, and that value is passed on to pay.
		String uid = this.getLoginUid();
		// The result arrives later through payCallback, which sets the order status and calls
		// checkOrderDone.
		sdkInstance.pay(orderInfo.getOrderId(), uid, appName, orderName, productPrice, orderInfo.getOrderCurrency(), 1, new payCallback(orderInfo));
	}

	/**
	 * Forwards to the base exit only while the activity is finishing; otherwise the call does
	 * nothing.
	 */
	@Override
	public void exit() {
		Activity activity = (Activity) myCtx;
		if (activity.isFinishing()) {
			Log.i(TAG, "netease exit current thread:" + Thread.currentThread().getId());
			super.exit();
		}
	}

	@Override
	public void login() {
		if(sdkInstance == null) {
			Log.e(TAG, "SDK is uninitialized!");
		} else {
			sdkInstance.authenticateUser(0);
		}
	}

	@Override
	public void openManager() {
		if(sdkInstance == null) {
			Log.e(TAG, "SDK is uninitialized!");
		} else {
			sdkInstance.showUserDialog(0);
		}
	}

	/**
	 * Clears the common properties and reports logoutDone(0) right away, without waiting for
	 * LoginCallback.onLogout.
	 */
	@Override
	public void logout() {
		if(sdkInstance == null) {
			Log.e(TAG, "SDK is uninitialized!");
		} else {
			sdkInstance.logoutAuthenticatedUser();
			resetCommonProp();
			logoutDone(0);
		}
	}

	@Override
	public String getChannel() {
		return getChannelSts();
	}

	public static String getChannelSts() {
		return "netease_asia";
	}

	@Override
	public void upLoadUserInfo() {
	}

	/**
	 * Login state is taken from the library's current authenticated user, not from the LOGIN_STAT
	 * property.
	 */
	@Override
	public boolean hasLogin() {
		if(sdkInstance == null) {
			Log.e(TAG, "SDK is uninitialized!");
			return false;
		}

		User user = sdkInstance.getAuthenticatedUser();
		if (user != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getAuthType() {
		if(sdkInstance == null) {
			Log.e(TAG, "SDK is uninitialized!");
			return 0;
		}
		User user = sdkInstance.getAuthenticatedUser();
		if (user != null) {
			int type = user.type;
			Log.i(TAG, "getAuthType: " + type);
			int authType = 0;
			// Types 1, 2, 4 and 5 pass through unchanged; 0, 3 and any unlisted type yield 0, e.g.
			// type 3 returns 0.
			switch(type){
				case 0:
					break;
				case 1:
					authType =  1;
					break;
				case 2:
					authType =  2;
					break;
				case 3:
					break;
				case 4:
					authType =  4;
					break;
				case 5:
					authType =  5;
					break;
			}
			return authType;
		}
		return 0;
	}

	@Override
	public String getSDKVersion() {
		return "0.9.6";
	}

	@Override
	public void share(ShareInfo shareInfo) {
		Log.d(TAG, "call share, share type:" + shareInfo.getType());
		// Comparing against the literal tolerates a null type; null or unknown types fall to the
		// final branch and share text only.
		if("TYPE_LINK".equals(shareInfo.getType())) {
			LinkShareContent shareContent = new LinkShareContent();
			shareContent.name = shareInfo.getTitle();
			shareContent.description = shareInfo.getDesc();
			shareContent.caption = shareInfo.getText();
			shareContent.link = shareInfo.getLink();
			shareContent.picture = shareInfo.getImage();
			sdkInstance.share(shareContent, mSharingCallback, 100,shareInfo.isShowShareDialog());
		}
		else if("TYPE_IMAGE".equals(shareInfo.getType())) {
			DefaultShareContent shareContent = DefaultShareContent.getStoryShareContent();
			// A missing bitmap is only logged; the share still goes ahead without an image.
			if (shareInfo.getShareBitmap() != null) {
				shareContent.image = shareInfo.getShareBitmap();
			} else
				Log.e(TAG, "没有设置图片：shareInfo.setShareBitmap()");
			shareContent.message = shareInfo.getText();
			sdkInstance.share(shareContent, mSharingCallback, 100,shareInfo.isShowShareDialog());
		} else if("TYPE_IMAGE_ONLY".equals(shareInfo.getType())) {
			DefaultShareContent shareContent = DefaultShareContent.getPhotoShareContent();
			if (shareInfo.getShareBitmap() != null) {
				shareContent.image = shareInfo.getShareBitmap();
			} else
				Log.e(TAG, "没有设置图片：shareInfo.setShareBitmap()");
			sdkInstance.share(shareContent, mSharingCallback, 100,shareInfo.isShowShareDialog());
		} else {
			DefaultShareContent shareContent = DefaultShareContent.getStatusShareContent();
			shareContent.message = shareInfo.getText();
			sdkInstance.share(shareContent, mSharingCallback, 100,shareInfo.isShowShareDialog());
		}
	}

	/**
	 * Keeps the OrderInfo so the asynchronous result is written into the same object the caller
	 * passed to checkOrder.
	 */
	private class payCallback implements PaymentCallback {
		private OrderInfo order = null;

		public payCallback(OrderInfo orderInfo) {
			order = orderInfo;
		}

		@Override
		public void onFinish(int status) {
			Log.i(TAG, String.format("netease checkOrder finish, orderId=%s, status=%d", this.order.getOrderId(), status));
			// map the Mpay payment status to the order status
			if (status == 0) {
				order.setOrderStatus(2);
			} else if (status == 1) {
				order.setOrderStatus(3);
			} else if (status == 2) {
				order.setOrderStatus(1);
			}
			else if (status == 3) {
				order.setOrderStatus(3);
			} else if (status == 4) {
				order.setOrderStatus(3);
			} else {
				order.setOrderStatus(3);
			}
			checkOrderDone(order);
		}
	}

	/**
	 * Registered in init; its writes to UIN, SESSION, DEVICE_ID and LOGIN_STAT feed
	 * getLoginSession, getLoginUid and getDeviceId.
	 */
	private class LoginCallback implements AuthenticationCallback {
		@Override
		public void onLoginSuccess(User user) {
			Log.i(TAG, String.format("netease login succ, thread=%d, uid=%s",
					Thread.currentThread().getId(), user.uid));
			setPropStr("UIN", user.uid);
			setPropStr("SESSION", user.token);
			setPropStr("DEVICE_ID", user.devId);
			setPropInt("LOGIN_STAT", 1);

			loginDone(0);
		}

		@Override
		public void onLogout(String uid) {
			Log.i(TAG, String.format("netease logout succ, thread=%d, uid=%s",
					Thread.currentThread().getId(), uid));

			// DEVICE_ID is recomputed through getDeviceId, which yields the stored value only
			// while hasLogin is still true, and "" otherwise.
			setPropStr("UIN", "");
			setPropStr("SESSION", "not_login");
			setPropStr("DEVICE_ID", getDeviceId());
			setPropStr("ORIGIN_GUEST_UID", null);
			setPropInt("LOGIN_STAT", 0);

			logoutDone(0);
		}

		@Override
		public void onGuestBindSuccess(User user) {
			Log.i(TAG, String.format("netease guest bind succ, thread=%d, uid=%s, guest=%s",
					Thread.currentThread().getId(), user.uid, user.originGuestUid));
			String oldUid = user.originGuestUid;

			// The guest uid is stored first; delegating to onLoginSuccess then overwrites UIN and
			// SESSION with the bound account and fires loginDone as for a normal login.
			setPropStr("ORIGIN_GUEST_UID", oldUid);

			onLoginSuccess(user);
		}

		@Override
		public void onDialogFinish() {

		}
	}
}
