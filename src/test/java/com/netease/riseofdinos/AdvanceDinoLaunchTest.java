package com.netease.riseofdinos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.netease.mpay.AppConfig;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.pushclient.PushManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import im.yixin.sdk.api.YXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdvanceDinoLaunchTest {

	@Test
	public void launchInitsChannelAdsSplashSharingAndPush() {
		AdvanceDino.has_splash_logo = false;
		Chartboost.CALLS.clear();
		AppsFlyerLib.CALLS.clear();
		Adjust.CALLS.clear();

		AdvanceDino dino = DinoLauncher.launch().get();

		assertTrue(DinoLauncher.engineCalls().contains("onFinishInit(0)"));
		assertEquals("netease_asia", SdkMgr.getInst().getChannel());
		assertEquals(System.getProperty("mpay.baseUrl"), AppConfig.baseUrl);
		// ad SDKs found through ntadvert_data, started with their *_data settings
		assertEquals("startWithAppId(CHARTBOOST_APP_ID,CHARTBOOST_APP_SIGNATURE)", Chartboost.CALLS.get(0));
		// The currency must be the second AppsFlyer call of the launch.
		assertEquals("setCurrencyCode(USD)", AppsFlyerLib.CALLS.get(1));
		assertTrue(Adjust.CALLS.contains("trackEvent(ADJUST_EVENT_TOKEN)"));
		// splash over the game view
		ViewGroup content = dino.findViewById(android.R.id.content);
		assertEquals(3, content.getChildCount());
		assertNotNull(content.findViewWithTag("ADVANCEDINO_SPLASH_TAG_LOGO"));
		// sharing apps registered, push id delivered to the receiver
		assertTrue(YXAPIFactory.REGISTERED.contains(AdvanceDino.YI_XIN_APP_ID));
		assertTrue(WXAPIFactory.REGISTERED.contains(AdvanceDino.WEI_XIN_APP_ID));
		String devId = PushManager.getDevId();
		assertEquals(32, devId.length());
		boolean delivered = false;
		// The receiver logs under tag Ngpush; any line ending in onGetToken:<id> counts, so any
		// text before that in the line doesn't matter.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ngpush")) {
			delivered |= item.msg.endsWith("onGetToken:" + devId);
		}
		assertTrue(delivered);
	}
}
