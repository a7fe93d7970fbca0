// Stand-in for the channel framework's SdkBase (com.netease.ntunisdk.base): the base of a channel
// plug-in. It keeps the props, routes the game's nt* calls to the channel's hooks and hands the
// channel's results to the game's listeners (mode 2: on the game thread, the GL view's queue).
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class SdkBase {
	private static final String TAG = "SdkBase";
	private static final int MODE_GL_THREAD = 2;

	protected Context myCtx;
	private final Map<String, String> props = new HashMap<String, String>();
	private GLSurfaceView glView;
	private boolean exited = false;

	private OnLoginDoneListener loginListener;
	private int loginMode;
	private OnOrderCheckListener orderListener;
	private int orderMode;
	private OnLogoutDoneListener logoutListener;
	private int logoutMode;
	private OnContinueListener continueListener;
	private int continueMode;
	private OnExitListener exitListener;
	private int exitMode;
	private OnShareListener shareListener;
	private int shareMode;

	public SdkBase(Context ctx) {
		myCtx = ctx;
	}

	// hooks the channel implements
	public abstract void init(OnFinishInitListener listener);
	public abstract void setDebugMode(boolean isOpen);
	public abstract String getLoginSession();
	public abstract String getDeviceId();
	public abstract String getLoginUid();
	public abstract void checkOrder(OrderInfo orderInfo);
	public abstract void login();
	public abstract void openManager();
	public abstract void logout();
	public abstract String getChannel();
	public abstract void upLoadUserInfo();
	public abstract boolean hasLogin();
	public abstract int getAuthType();
	public abstract String getSDKVersion();
	public abstract void share(ShareInfo shareInfo);

	/** Shuts the framework down: tells the game once that the app exits. */
	public void exit() {
		if (exited || exitListener == null) {
			return;
		}
		exited = true;
		post(exitMode, new Runnable() {
			public void run() {
				exitListener.exitApp();
			}
		});
	}

	public void setGlView(GLSurfaceView view) {
		glView = view;
	}

	public void handleOnStart() {
	}

	public void handleOnResume() {
	}

	public void handleOnPause() {
	}

	public void handleOnStop() {
	}

	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// listeners
	public void setLoginListener(OnLoginDoneListener listener, int mode) {
		loginListener = listener;
		loginMode = mode;
	}

	public void setOrderListener(OnOrderCheckListener listener, int mode) {
		orderListener = listener;
		orderMode = mode;
	}

	public void setLogoutListener(OnLogoutDoneListener listener, int mode) {
		logoutListener = listener;
		logoutMode = mode;
	}

	public void setContinueListener(OnContinueListener listener, int mode) {
		continueListener = listener;
		continueMode = mode;
	}

	public void setExitListener(OnExitListener listener, int mode) {
		exitListener = listener;
		exitMode = mode;
	}

	public void setShareListener(OnShareListener listener, int mode) {
		shareListener = listener;
		shareMode = mode;
	}

	// calls from the game
	public void ntInit(OnFinishInitListener listener) {
		init(listener);
	}

	public void ntLogin() {
		login();
	}

	public void ntCheckOrder(OrderInfo orderInfo) {
		checkOrder(orderInfo);
	}

	public void ntLogout() {
		logout();
	}

	public void ntOpenManager() {
		openManager();
	}

	public void ntShare(ShareInfo shareInfo) {
		share(shareInfo);
	}

	public void ntSetFloatBtnVisible(boolean visible) {
		Log.d(TAG, "ntSetFloatBtnVisible " + visible + ": this channel has no float button");
	}

	public void ntUpdateRank(String rankType, double score) {
		Log.d(TAG, "ntUpdateRank " + rankType + " " + score + ": this channel has no ranks");
	}

	/** This channel has no pause view: the game continues at once. */
	public void ntOpenPauseView() {
		if (continueListener != null) {
			post(continueMode, new Runnable() {
				public void run() {
					continueListener.continueGame();
				}
			});
		}
	}

	/** This channel has no exit view: the game shows its own. */
	public void ntOpenExitView() {
		if (exitListener != null) {
			post(exitMode, new Runnable() {
				public void run() {
					exitListener.onOpenExitViewFailed();
				}
			});
		}
	}

	public String getAppChannel() {
		return getChannel();
	}

	public String getPlatform() {
		return "ad";
	}

	public String getSDKVersion(String channel) {
		return getSDKVersion();
	}

	// props
	public String getPropStr(String name) {
		return props.get(name);
	}

	public void setPropStr(String name, String value) {
		props.put(name, value);
	}

	public int getPropInt(String name, int defaultValue) {
		String value = props.get(name);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	public void setPropInt(String name, int value) {
		props.put(name, String.valueOf(value));
	}

	public boolean hasFeature(String name) {
		return getPropInt(name, 0) == 1;
	}

	/** The logged-out state of the common props. */
	public void resetCommonProp() {
		setPropStr("UIN", "");
		setPropStr("SESSION", "not_login");
		setPropStr("ORIGIN_GUEST_UID", null);
		setPropInt("LOGIN_STAT", 0);
	}

	// results from the channel
	public void loginDone(final int code) {
		if (loginListener != null) {
			post(loginMode, new Runnable() {
				public void run() {
					loginListener.loginDone(code);
				}
			});
		}
	}

	public void logoutDone(final int code) {
		if (logoutListener != null) {
			post(logoutMode, new Runnable() {
				public void run() {
					logoutListener.logoutDone(code);
				}
			});
		}
	}

	public void checkOrderDone(final OrderInfo orderInfo) {
		if (orderListener != null) {
			post(orderMode, new Runnable() {
				public void run() {
					orderListener.orderCheckDone(orderInfo);
				}
			});
		}
	}

	public void shareFinished(final boolean success) {
		if (shareListener != null) {
			post(shareMode, new Runnable() {
				public void run() {
					shareListener.onShareFinished(success);
				}
			});
		}
	}

	private void post(int mode, Runnable r) {
		if (mode == MODE_GL_THREAD) {
			glView.queueEvent(r);
		} else {
			r.run();
		}
	}
}
