package com.netease.riseofdinos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.netease.mpay.stub.MpayServer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as a device would: signed package, login server stand-in running. */
public final class DinoLauncher {
	private DinoLauncher() {
	}

	public static ActivityController<AdvanceDino> launch() {
		MpayServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("3082") };
		ActivityController<AdvanceDino> controller = Robolectric.buildActivity(AdvanceDino.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** What the engine stand-in (libcocos2djs.so) received, in order. */
	public static List<String> engineCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2djs")) {
			calls.add(item.msg);
		}
		return calls;
	}

	public static String lastEngineCall() {
		List<String> calls = engineCalls();
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}
}
