package com.netease.riseofdinos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.pushclient.PushManager;
import com.netease.riseofdinos.wxapi.WXEntryActivity;
import com.netease.unisdk.NtUniSdkWrapper;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game activity's jobs, run from the started game; results read from the stand-ins' records. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
	/**
	 * Kept so the lifecycle test can drive this same activity through pause, stop and destroy.
	 */
	private ActivityController<AdvanceDino> controller;
	private AdvanceDino dino;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startGame() {
		AdvanceDino.has_splash_logo = false;
		controller = DinoLauncher.launch();
		dino = controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latestDialog() {
		idle();
		// The latest dialog shown anywhere, cast to AlertDialog; if the last dialog was of another
		// kind this throws ClassCastException.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void splashFadesOutAfterLaunchFinished() throws Exception {
		ViewGroup content = dino.findViewById(android.R.id.content);
		AdvanceDino.onApplicationDidFinishLaunching();
		// 200 ms after the launch-finished call the splash views are still there; after a further
		// second only the game view is left, so the fade ends between 0.2 and 1.2 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(3, content.getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void lifecycleAndGameEventsReachTheAdSdks() {
		Adjust.CALLS.clear();
		Chartboost.CALLS.clear();
		AppsFlyerLib.CALLS.clear();
		controller.pause().stop().restart().resume().pause().stop().destroy(); // not finishing: no System.exit
		dino.onBackPressed();
		assertEquals("[onPause, onStop, onStart, onResume, onPause, onStop, onDestroy, onBackPressed]",
				Chartboost.CALLS.toString());

		// "tok|9.99" is split at the bar into an event token and a revenue amount; the onPause,
		// onResume, onPause before them come from the lifecycle run above.
		AdvanceDino.adTrackEvent("PURCHASE", "adjust", "tok|9.99");
		assertEquals("[onPause, onResume, onPause, trackEvent(tok), trackRevenue(9.99)]", Adjust.CALLS.toString());
		AdvertMgr.getInst().activateApp();
		AdvertMgr.getInst().completedRegistration();
		// sendTracking reports the dev key set at launch; a completed registration goes out as
		// event REGISTRATION with an empty value.
		assertEquals("[sendTracking(APPSFLYER_DEV_KEY), sendTrackingWithEvent(REGISTRATION,)]",
				AppsFlyerLib.CALLS.toString());
		assertEquals("USD", AdvertMgr.getInst().getPropStr("APPSFLYER_CURRENCY_CODE"));
	}

	@Test
	public void updateDialogsReportTheChoiceAndOpenTheUrl() {
		AdvanceDino.ShowDialog(true, "http://update.example/dino");
		AlertDialog forced = latestDialog();
		// A forced update hides the negative button, leaving only the choice to update.
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		click(forced, AlertDialog.BUTTON_POSITIVE);
		// Choosing to update tells the engine true and opens the URL with a view intent.
		assertEquals("onUserChooseUpdateOrNot(true)", DinoLauncher.lastEngineCall());
		Intent view = shadowOf(dino).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://update.example/dino", view.getDataString());

		// Declining an optional update tells the engine false and starts no activity.
		AdvanceDino.ShowDialog(false, "http://update.example/dino");
		click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("onUserChooseUpdateOrNot(false)", DinoLauncher.lastEngineCall());
		assertNull(shadowOf(dino).getNextStartedActivity());
	}

	@Test
	public void connectionAlertReloadsTheGame() {
		AdvanceDino.ConnectionFailedShowAlert();
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		// Confirming the alert asks the engine to reload the game.
		assertEquals("reloadGame(true)", DinoLauncher.lastEngineCall());
	}

	@Test
	public void syncGetDataReturnsTheBodyOnlyFor200() throws Exception {
		// Port 0 lets the system pick a free port, read back below to build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only /notice gets 200; other paths get 404 with a body, so a returned error body
			// could be told apart from the empty result expected.
			boolean ok = exchange.getRequestURI().getPath().equals("/notice");
			byte[] body = (ok ? "server notice" : "no such page").getBytes("UTF-8");
			exchange.sendResponseHeaders(ok ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("server notice", AdvanceDino.syncGetData(base + "/notice"));
			// A 404 gives the empty string, not the error body.
			assertEquals("", AdvanceDino.syncGetData(base + "/gone"));
		} finally {
			// In finally, so a failed assertion doesn't leave the server bound; stop(0) doesn't
			// wait for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void openUrlStartsAViewIntent() {
		AdvanceDino.openURL("http://forum.example/dinos");
		Intent view = shadowOf(dino).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://forum.example/dinos", view.getDataString());
	}

	private File screenshot() throws Exception {
		File png = new File(app.getCacheDir(), "shot.png");
		OutputStream out = new FileOutputStream(png);
		// A 400x240 shot; the image and thumbnail sizes checked in the share test are derived from
		// it.
		Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return png;
	}

	private static int[] size(byte[] image) {
		// decodeByteArray returns null for bytes it can't decode, which would make this throw
		// NullPointerException.
		Bitmap b = BitmapFactory.decodeByteArray(image, 0, image.length);
		return new int[] { b.getWidth(), b.getHeight() };
	}

	@Test
	public void screenshotsAreSharedToWeChatAndYixin() throws Exception {
		String path = screenshot().getPath();
		AdvanceDino.shareToWeiXin("my dino", path);
		SendMessageToWX.Req wx = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		// WeChat gets scene 1 and the text as description, with the 400x240 shot halved to 200x120
		// plus a 150x150 thumbnail.
		assertEquals(1, wx.scene);
		assertEquals("my dino", wx.message.description);
		assertArrayEquals(new int[] { 200, 120 }, size(((WXImageObject) wx.message.mediaObject).imageData));
		assertArrayEquals(new int[] { 150, 150 }, size(wx.message.thumbData));

		AdvanceDino.shareToYiXin("my dino", path);
		SendMessageToYX.Req yx = YXAPIFactory.SENT.get(YXAPIFactory.SENT.size() - 1);
		// Yixin gets scene 1 and the text as comment, with the full 400x240 image plus a 200x200
		// thumbnail.
		assertEquals(1, yx.scene);
		assertEquals("my dino", yx.message.comment);
		assertArrayEquals(new int[] { 400, 240 }, size(((YXImageMessageData) yx.message.messageData).imageData));
		assertArrayEquals(new int[] { 200, 200 }, size(yx.message.thumbData));
	}

	@Test
	public void weChatAnswerIsReportedAndYixinStartRegisters() {
		WXEntryActivity ok = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra(WXAPIFactory.EXTRA_ERRCODE, 0)).setup().get();
		// Error code 0 is a success: the entry page closes, shows one toast and sends
		// WeiXinSharedSuccess(true).
		assertTrue(ok.isFinishing());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("WeiXinSharedSuccess(true)", DinoLauncher.lastEngineCall());
		WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra(WXAPIFactory.EXTRA_ERRCODE, -2)).setup().get();
		// Error code -2 closes the page too but sends no success report, so that call still
		// appears only once.
		assertTrue(cancelled.isFinishing());
		assertEquals(1, Collections.frequency(DinoLauncher.engineCalls(), "WeiXinSharedSuccess(true)"));

		// Counting first shows that the app-started broadcast adds exactly one registration, and
		// the index check shows it uses the Yixin app id.
		int registered = YXAPIFactory.REGISTERED.size();
		app.sendBroadcast(new Intent(YXAPIBaseBroadcastReceiver.ACTION_APP_STARTED).setPackage(app.getPackageName()));
		idle();
		assertEquals(registered + 1, YXAPIFactory.REGISTERED.size());
		assertEquals(AdvanceDino.YI_XIN_APP_ID, YXAPIFactory.REGISTERED.get(registered));
	}

	@Test
	public void alarmPostsANotificationThatOpensTheGame() {
		app.sendBroadcast(new Intent(app, DinoAlarmReceiver.class).putExtra("msg", "Your eggs hatched"));
		idle();
		// An alarm carrying a msg extra becomes notification id 0, with the app name as title and
		// the message as text; tapping it opens AdvanceDino.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Your eggs hatched", shadowOf(n).getContentText());
		assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
		assertEquals(AdvanceDino.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void pushedMessageIsShownUnderTheAppName() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Counted first, so only the notification this broadcast adds is checked.
		int before = shadowOf(nm).size();
		app.sendBroadcast(new Intent(PushManager.ACTION_NOTIFY_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushManager.EXTRA_TITLE, "ignored").putExtra(PushManager.EXTRA_MSG, "Raid tonight"));
		idle();
		assertEquals(before + 1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(before);
		// The pushed title "ignored" is dropped; the app name is used as the title instead.
		assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Raid tonight", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void wrapperCallsThatNeedNoLogin() throws Exception {
		NtUniSdkWrapper.ntOpenPauseView(2);
		NtUniSdkWrapper.ntOpenExitView(2); // no exit view, float button, ranks or achievements: the engine hears nothing
		NtUniSdkWrapper.ntSetFloatBtnVisible(true);
		NtUniSdkWrapper.ntUpdateRankByType("power", 12.5);
		NtUniSdkWrapper.ntDisplayLeaderboard("power");
		NtUniSdkWrapper.ntUpdateAchievement("first_egg", 1);
		NtUniSdkWrapper.ntDisplayAchievement();
		// Only the pause view answers the engine; the later calls send nothing, so its
		// onContinueDone() stays the last call.
		assertEquals("onContinueDone()", DinoLauncher.lastEngineCall());

		// chooseOrderChannel is private, so it is reached by reflection; its last argument comes
		// back in the engine report.
		Method choose = NtUniSdkWrapper.class.getDeclaredMethod("chooseOrderChannel",
				String.class, String.class, String.class, String.class, String.class, String.class);
		choose.setAccessible(true);
		choose.invoke(null, "Pay with", "Card", "Skrill", "OK", "Cancel", "gem_60");
		AlertDialog dialog = latestDialog();
		// Picks the second item, index 1, which is the number the engine receives.
		shadowOf(dialog).clickOnItem(1);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("onChooseOrderChannelDone(1,gem_60)", DinoLauncher.lastEngineCall());

		// The activity is finishing before the wrapper's exit, which then reports onExitDone() to
		// the engine.
		dino.finish();
		NtUniSdkWrapper.exit();
		assertEquals("onExitDone()", DinoLauncher.lastEngineCall());
	}
}
