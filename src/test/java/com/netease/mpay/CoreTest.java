package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.stub.MpayServer;
import com.netease.mpay.widget.AlerterWindowManager;
import com.netease.mpay.widget.AlerterWindowService;
import com.netease.mpay.widget.R;
import com.netease.riseofdinos.DinoLauncher;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** MpayApi, the page hosts and their page table, the welcome overlay and the core's rules. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private Application app;
    private MpayServer server;
    private FragmentActivity game;

    @Before
    public void setUp() {
        server = DinoLauncher.prepare(); // background tasks (the config refresh) run at once: the store is settled
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private MpayApi newApi() {
        MpayConfig config = new MpayConfig();
        config.setLoginOptions(1 | 4 | 8);
        return new MpayApi(game, "g1", "Mpay_Sandbox_Environment", config,
                MpayApi.NeteaseMpayGameRegion.NeteaseMpayGameRegionUS);
    }

    @Test
    public void initPointsAtTheServerAndRefreshesOnlyAnExpiredConfig() {
        newApi();
        assertEquals(server.baseUrl(), AppConfig.baseUrl);
        assertTrue(AppConfig.sandbox);
        // The empty stored config counts as expired: it was refreshed from the server's answer.
        AccountStore store = new AccountStore(app);
        AccountStore.ServerConfig config = store.getServerConfig();
        assertTrue(config.expireTime > System.currentTimeMillis());
        assertTrue(config.flag48);

        // A config still valid is kept as stored.
        config.flag48 = false;
        store.saveServerConfig(config);
        newApi();
        assertFalse(store.getServerConfig().flag48);
    }

    @Test
    public void actionBarHostShowsANamedPageAndUnknownNamesFinish() {
        Bundle extras = new Bundle();
        extras.putString("15", "Forum");
        extras.putString("16", server.baseUrl() + "/forum");
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(game, "0", extras);
        MpayLoginActionBarActivity host = Robolectric.buildActivity(MpayLoginActionBarActivity.class, intent).setup().get();
        assertEquals("Forum", host.getTitle().toString());
        assertFalse(host.isFinishing());
        host.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(host.isFinishing());

        Intent unknown = MpayLoginActivity.getLaunchIntent(game, "no_such_page", null);
        assertTrue(Robolectric.buildActivity(MpayLoginActivity.class, unknown).setup().get().isFinishing());
    }

    @Test
    public void welcomeShowsTheIconAndNameRowForTwoSeconds() {
        LoginPage.showWelcome(game, "alice", 4);
        Intent intent = shadowOf(app).getNextStartedService();
        assertTrue(intent.getLongExtra("5", -1) >= 0);
        AlerterWindowService service = Robolectric.buildIntentService(AlerterWindowService.class, intent)
                .create().handleIntent().get();
        shadowOf(Looper.getMainLooper()).idle();

        WindowManager wm = (WindowManager) service.getSystemService("window");
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        ViewGroup row = (ViewGroup) windows.get(windows.size() - 1);
        assertTrue(row.getChildAt(0) instanceof ImageView);
        assertTrue(((ImageView) row.getChildAt(0)).getDrawable() != null);
        assertTrue(((TextView) row.getChildAt(1)).getText().toString().startsWith("alice"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2010));
        assertFalse(AlerterWindowManager.isShowing());
    }

    @Test
    public void onlyAValidDefaultEntryIsTheAuthenticatedUser() {
        MpayApi api = newApi();
        AccountStore store = new AccountStore(app);
        store.saveDevInfo("dev-1", "0123456789abcdef".getBytes(), "dev-token", "dev");
        assertNull(api.getAuthenticatedUser());

        store.saveEntry("uid-1", "alice@mail.example", "tok-1", 1, null, false, true);
        assertNull(api.getAuthenticatedUser());
        store.saveEntry("uid-1", "alice@mail.example", "tok-1", 1, null, true, false);
        assertNull(api.getAuthenticatedUser());
        store.saveEntry("uid-1", "alice@mail.example", "tok-1", 1, null, true, true);
        User user = api.getAuthenticatedUser();
        assertEquals("dev-1", user.devId);
        assertEquals("uid-1", user.uid);
        assertEquals("tok-1", user.token);
        assertEquals(1, user.type);
    }

    @Test
    public void orientationAndChannelSwitchMapping() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        int[] expected = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT};
        for (int i = 0; i < expected.length; i++) {
            OrientationHelper.setScreenOrientation(page, i + 1);
            assertEquals(expected[i], page.getRequestedOrientation());
        }
        OrientationHelper.setScreenOrientation(page, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, page.getRequestedOrientation());

        // A channel needs both the game's option bit and the server's switch.
        AccountStore.ServerConfig sc = new AccountStore.ServerConfig();
        assertTrue(OrientationHelper.isGuestEnabled(1, sc));
        assertFalse(OrientationHelper.isGuestEnabled(4 | 8, sc));
        assertTrue(OrientationHelper.isFacebookEnabled(4, sc));
        assertTrue(OrientationHelper.isGoogleEnabled(8, sc));
        assertFalse(OrientationHelper.isGoogleEnabled(1 | 4, sc));
        sc.flag7 = false;
        sc.flag36 = false;
        assertFalse(OrientationHelper.isGuestEnabled(13, sc));
        assertFalse(OrientationHelper.isFacebookEnabled(13, sc));
        assertTrue(OrientationHelper.supportsAccountBind(13, sc));
        sc.flag37 = false;
        assertFalse(OrientationHelper.supportsAccountBind(13, sc));
        assertTrue(OrientationHelper.isUrsEnabled(sc));
        assertFalse(OrientationHelper.supportsMobileBind(13, sc));
        sc.flag38 = true;
        assertTrue(OrientationHelper.supportsMobileBind(0, sc));
    }
}
