/*
 * Checks what constructing MpayApi does to the static AppConfig and to the config kept in
 * AccountStore. It also checks that LoginPage.showWelcome starts AlerterWindowService, whose
 * overlay row holds an icon and the user name and goes away after two seconds. newApi builds an
 * MpayApi for game g1 in the sandbox environment with login options 13, hosted by a plain
 * FragmentActivity. The main looper is driven by hand, first to run the service's posted work and
 * then to pass the display time.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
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
import com.netease.riseofdinos.DinoLauncher;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** MpayApi's set-up and config refresh, and the welcome overlay. */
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
        // AppConfig's fields are static, so these are the values left by the latest MpayApi
        // construction.
        assertEquals(server.baseUrl(), AppConfig.baseUrl);
        assertTrue(AppConfig.sandbox);
        // The empty stored config counts as expired: it was refreshed from the server's answer.
        AccountStore store = new AccountStore(app);
        // A new AccountStore reads the persisted config, so it sees the refresh made inside the
        // MpayApi constructor.
        AccountStore.ServerConfig config = store.getServerConfig();
        assertTrue(config.expireTime > System.currentTimeMillis());
        assertTrue(config.paymentwallEnabled);

        // A config still valid is kept as stored.
        config.paymentwallEnabled = false;
        // The config is saved with the server's expiry still ahead, so the next construction
        // treats it as valid and keeps it. A refresh would have set paymentwallEnabled back to
        // true, as the first check showed.
        store.saveServerConfig(config);
        newApi();
        assertFalse(store.getServerConfig().paymentwallEnabled);
    }

    @Test
    public void welcomeShowsTheIconAndNameRowForTwoSeconds() {
        LoginPage.showWelcome(game, "alice", 4);
        Intent intent = shadowOf(app).getNextStartedService();
        // Extra "5" is read with -1 as its default, so this only proves the intent carries a
        // non-negative long under that key.
        assertTrue(intent.getLongExtra("5", -1) >= 0);
        AlerterWindowService service = Robolectric.buildIntentService(AlerterWindowService.class, intent)
                .create().handleIntent().get();
        // handleIntent runs the service's work. idle then runs whatever it posted to the main
        // looper before the windows are read.
        shadowOf(Looper.getMainLooper()).idle();

        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The last view added to the window manager is taken as the welcome row: child 0 is an
        // image with a drawable, and child 1 is text starting with the name.
        ViewGroup row = (ViewGroup) windows.get(windows.size() - 1);
        assertTrue(row.getChildAt(0) instanceof ImageView);
        assertTrue(((ImageView) row.getChildAt(0)).getDrawable() != null);
        assertTrue(((TextView) row.getChildAt(1)).getText().toString().startsWith("alice"));
        // 2010 ms is just past two seconds, so the timed removal has run by the time isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2010));
        assertFalse(AlerterWindowManager.isShowing());
    }
}
