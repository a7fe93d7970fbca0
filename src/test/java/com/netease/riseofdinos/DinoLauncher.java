package com.netease.riseofdinos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.netease.mpay.stub.MpayServer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Starts the game as a device would: signed package, login server stand-in running. */
public final class DinoLauncher {
	private DinoLauncher() {
	}

	/** The device before the game starts: signed package, phone state granted, storage mounted, server running. */
	public static MpayServer prepare() {
		Application app = RuntimeEnvironment.getApplication();
		// Gives the package one signature, set on the record the package manager returns, so code
		// reading the app's signing certificates finds one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("3082") };
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background work runs at once
		return MpayServer.start();
	}

	public static ActivityController<AdvanceDino> launch() {
		prepare();
		// setup runs the activity through create, start and resume; idling afterwards lets
		// callbacks posted during start-up reach the engine before the caller checks.
		ActivityController<AdvanceDino> controller = Robolectric.buildActivity(AdvanceDino.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The device is on Wi-Fi. */
	public static void onWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance takes only the numeric type, so the name field is set directly and
		// getTypeName() reports WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/** What the engine stand-in (libcocos2djs.so) received, in order. */
	public static List<String> engineCalls() {
		List<String> calls = new ArrayList<String>();
		// Each log line under the tag is one call, kept in log order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2djs")) {
			calls.add(item.msg);
		}
		return calls;
	}

	public static String lastEngineCall() {
		List<String> calls = engineCalls();
		// null when the engine has received nothing since the log was last cleared.
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}
}
