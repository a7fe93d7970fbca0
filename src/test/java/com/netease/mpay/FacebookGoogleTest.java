/*
 * Runs Facebook and Google login, the user center, logout and guest-to-Facebook binding the way
 * the game triggers them through NtUniSdkWrapper, with the real login activities under
 * Robolectric. Before each test, startGame launches the game, signs a fresh Facebook user into
 * FacebookStandIn and adds one Google account to the shadow AccountManager. Each page is built by
 * hand from the intent the previous page started, and its result is passed back with
 * callOnActivityResult, so every hop is checked by its method extra, request code and result code.
 * Outcomes are read from AccountStore entries, SdkMgr properties and the engine callbacks listed
 * by engineCalls.
 */
package com.netease.mpay;

import static com.netease.riseofdinos.DinoLauncher.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookStandIn;
import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.google.android.gms.common.PlayServicesStandIn;
import com.netease.mpay.widget.R;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.riseofdinos.AdvanceDino;
import com.netease.riseofdinos.DinoLauncher;
import com.netease.unisdk.NtUniSdkWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Facebook and Google login, the user center, logout and guest bind, from the started game. */
@RunWith(RobolectricTestRunner.class)
public class FacebookGoogleTest {
    /**
     * The one Google account the shadow AccountManager holds; after a Google login the tests
     * expect it in the kept entry's extra "11" and as PlayServicesStandIn's default account.
     */
    private static final String GOOGLE_ACCOUNT = "ann@gmail.example";
    private Application app;
    private AdvanceDino game;
    /**
     * A new Facebook user id for each test, from System.nanoTime, so a user signed in by an
     * earlier test is never reused; facebookLoginReachesTheGame expects it in the entry's extra
     * "7".
     */
    private String fbUser;

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        // The game activity must exist first, because every flow starts with an NtUniSdkWrapper
        // call that the game answers by starting a page.
        game = DinoLauncher.launch().get();
        // Reset before signIn so only this test's user is signed in.
        FacebookStandIn.reset();
        fbUser = "fb" + System.nanoTime(); // the server stand-in lives on between tests
        FacebookStandIn.signIn(fbUser, "Ann", "ann@mail.example");
        PlayServicesStandIn.reset();
        // Adds the account under PlayServicesStandIn's account type, which gives the Google login
        // an account to pick.
        shadowOf(AccountManager.get(app)).addAccount(new Account(GOOGLE_ACCOUNT, PlayServicesStandIn.ACCOUNT_TYPE));
        // The static session is cleared so a session opened by an earlier test cannot be picked up
        // by this one.
        FacebookLoginHelper.activeSession = null;
        // Clearing the log lets the exact engineCalls checks that follow count only this test's
        // calls.
        ShadowLog.clear();
    }

    /**
     * Runs every task queued on the main looper; the SDK posts its page and callback work there,
     * so each click is followed by an idle.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the page through create, start and resume, and the idle lets the work the page
     * posts on start finish before the caller asserts.
     */
    private static MpayLoginActivity host(Intent intent) {
        MpayLoginActivity page = Robolectric.buildActivity(MpayLoginActivity.class, intent).setup().get();
        idle();
        return page;
    }

    /** Pages share one host class, so results go back by request code (receiveResult matches intents). */
    private static ShadowActivity.IntentForResult started(Activity from, String method, int requestCode) {
        // Takes the next queued start, so calls must follow the order in which the pages started
        // them.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(method, next.intent.getStringExtra("method"));
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    private MpayLoginActivity gameOpens(String method) {
        // The game opens its first page with a plain startActivity, so it is read from the game's
        // queue and not as a start for result.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(method, next.getStringExtra("method"));
        return host(next);
    }

    /** The user answers the Facebook login screen that the page opened. */
    private static void answerFacebook(Activity page, int resultCode) {
        ShadowActivity.IntentForResult screen = shadowOf(page).getNextStartedActivityForResult();
        // The page is expected to have opened the Facebook login screen, which is recognised by
        // the Session login action.
        assertEquals(Session.ACTION_LOGIN, screen.intent.getAction());
        // The answer goes back under whatever request code the page chose, with no data intent.
        shadowOf(page).callOnActivityResult(screen.requestCode, resultCode, null);
        idle();
    }

    private MpayLoginActivity openLoginPage() {
        // With no kept default login, ntLogin makes the game open the page whose method is
        // "login".
        NtUniSdkWrapper.ntLogin(0);
        idle();
        return gameOpens("login");
    }

    /** Logs in by a channel button of the login page; the channel's page has finished with 0. */
    private AccountStore.AccountEntry loginBy(int button, String method, int requestCode, int type) {
        MpayLoginActivity login = openLoginPage();
        login.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = started(login, method, requestCode);
        MpayLoginActivity page = host(request.intent);
        // Only type 4, the Facebook flow, opens the Facebook login screen; the Google page (type
        // 5) ends without it.
        if (type == 4) {
            answerFacebook(page, Activity.RESULT_OK);
        }
        // 0 is the result code a channel page ends with after a successful login.
        assertEquals(0, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        // The page's result extra "5" repeats the channel type, e.g. 4 for Facebook and 5 for
        // Google.
        assertEquals(type, result.getIntExtra("5", 0));
        // The result is handed to the login page as the system would; the login page must then
        // finish and report to the game.
        shadowOf(login).callOnActivityResult(request.requestCode, 0, result);
        idle();
        assertTrue(login.isFinishing());
        // Returns the first kept entry of that type; the tests keep only one.
        return (AccountStore.AccountEntry) new AccountStore(app).getEntriesByType(type).get(0);
    }

    /** The next start logs the kept entry in again without a page. */
    private void reloginsSilently() {
        ShadowLog.clear();
        // Drops starts queued by earlier pages, so the null check below sees only what this
        // ntLogin starts.
        shadowOf(app).clearNextStartedActivities();
        NtUniSdkWrapper.ntLogin(0);
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        // Exactly one call: the kept entry logs in with no logout or failure before it.
        assertEquals("[onLoginDone(0)]", engineCalls().toString());
    }

    /** After a logout, the login page's delete button drops the only kept entry. */
    private void deleteKeptEntry() {
        // Logging out first makes ntLogin open the login page instead of logging in again
        // silently.
        NtUniSdkWrapper.ntLogout(0);
        MpayLoginActivity login = openLoginPage();
        login.findViewById(R.id.netease_mpay__login_popup_list).performClick();
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.netease_mpay__login_list);
        // Row 0's delete icon is clicked, which assumes the list holds only the one kept entry.
        list.getAdapter().getView(0, null, list).findViewById(R.id.netease_mpay__login_delete_icon).performClick();
        idle();
    }

    private static List<TextView> rows(MpayLoginActivity center) {
        ListView list = center.findViewById(R.id.netease_mpay__login_tool_list);
        List<TextView> rows = new ArrayList<TextView>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so the views are read from new copies and
            // not from the ones on screen.
            rows.add((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.netease_mpay__login_tool_title));
        }
        return rows;
    }

    private void click(MpayLoginActivity center, int titleRes) {
        for (TextView title : rows(center)) {
            if (title.getText().toString().equals(app.getString(titleRes))) {
                ((android.view.View) title.getParent()).performClick();
                idle();
                return;
            }
        }
        // Fails the test naming the title when no row matches it.
        throw new AssertionError("no row " + app.getString(titleRes));
    }

    private MpayLoginActivity guestLogin() {
        MpayLoginActivity login = openLoginPage();
        login.findViewById(R.id.netease_mpay__login_guest_channel).performClick();
        // The guest channel asks for confirmation first; the positive button accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive).performClick();
        idle();
        assertTrue(login.isFinishing());
        return login;
    }

    @Test
    public void facebookLoginReachesTheGame() {
        // The Facebook button starts method "facebook_login" with request code 4, and the kept
        // entry has type 4.
        AccountStore.AccountEntry entry = loginBy(R.id.netease_mpay__login_facebook_login, "facebook_login", 4, 4);
        assertEquals(fbUser, entry.extras.get("7"));
        assertEquals("ann@mail.example", entry.extras.get("11"));
        assertTrue(engineCalls().contains("onLoginDone(0)"));
        // The game's UIN is the kept account id, and the auth type is 4, the Facebook type.
        assertEquals(entry.accountId, SdkMgr.getInst().getPropStr("UIN"));
        assertEquals(4, SdkMgr.getInst().getAuthType());
        reloginsSilently(); // from the token cache

        // Extra "10" names the SharedPreferences file of the Facebook token cache, which the login
        // has filled.
        String cacheName = (String) entry.extras.get("10");
        assertFalse(new SharedPreferencesTokenCachingStrategy(app, cacheName).load().isEmpty());
        deleteKeptEntry(); // SessionClearTask empties the token cache
        assertTrue(new SharedPreferencesTokenCachingStrategy(app, cacheName).load().isEmpty());
        assertTrue(new AccountStore(app).getEntriesByType(4).isEmpty());
    }

    @Test
    public void facebookPageOfflineOrCancelledLogsNobodyIn() {
        MpayLoginActivity login = openLoginPage();
        login.findViewById(R.id.netease_mpay__login_facebook_login).performClick();
        ShadowActivity.IntentForResult request = started(login, "facebook_login", 4);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the page built next ends at once with result 5 and the read
        // error text in extra "7".
        shadowOf(cm).setActiveNetworkInfo(null);
        MpayLoginActivity offline = host(request.intent);
        assertEquals(5, shadowOf(offline).getResultCode());
        String message = shadowOf(offline).getResultIntent().getStringExtra("7");
        assertEquals(app.getString(R.string.netease_mpay__login_network_err_server_read), message);
        // The login page shows the forwarded message in its fail-reason line.
        shadowOf(login).callOnActivityResult(request.requestCode, 5, shadowOf(offline).getResultIntent());
        assertEquals(message, ((TextView) login.findViewById(R.id.netease_mpay__login_fail_reason)).getText().toString());

        // The network is restored, and the same request intent is reused for a second try.
        shadowOf(cm).setActiveNetworkInfo(network);
        MpayLoginActivity cancelled = host(request.intent);
        answerFacebook(cancelled, Activity.RESULT_CANCELED);
        // A cancelled Facebook screen ends the page with result 4, and the login page stays open,
        // so nobody is logged in.
        assertEquals(4, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
        shadowOf(login).callOnActivityResult(request.requestCode, 4, null);
        idle();
        assertFalse(login.isFinishing());
        assertTrue(new AccountStore(app).getEntriesByType(4).isEmpty());
        assertFalse(engineCalls().contains("onLoginDone(0)"));
    }

    @Test
    public void googleLoginReachesTheGame() {
        // The Google button uses request code 5, and its kept entry has type 5.
        AccountStore.AccountEntry entry = loginBy(R.id.netease_mpay__login_google_login, "google_login", 5, 5);
        assertEquals(GOOGLE_ACCOUNT, entry.extras.get("11"));
        // The login also makes the picked account PlayServicesStandIn's default, which deleting
        // the entry clears.
        assertEquals(GOOGLE_ACCOUNT, PlayServicesStandIn.defaultAccount());
        assertTrue(engineCalls().contains("onLoginDone(0)"));
        assertEquals(5, SdkMgr.getInst().getAuthType());
        reloginsSilently();

        deleteKeptEntry(); // SessionClearTask's GooglePlusConnector forgets the default account
        assertTrue(new AccountStore(app).getEntriesByType(5).isEmpty());
        assertNull(PlayServicesStandIn.defaultAccount());
    }

    @Test
    public void userCenterOpensForumAndSwitchesAccount() {
        // A kept type-1 entry gives the user center a logged-in user.
        new AccountStore(app).saveEntry("u1", "ann@mail.example", "tok1", 1, null, true, true);
        NtUniSdkWrapper.ntOpenManager();
        idle();
        MpayLoginActivity center = gameOpens("login_tool");
        assertEquals(2, rows(center).size()); // forum, switch
        click(center, R.string.netease_mpay__login_tool_forum_title);
        // The forum row starts method "0" with request code 3, and passes the server config's
        // forumUrl in extra "16".
        Intent forum = started(center, "0", 3).intent;
        assertEquals(new AccountStore(app).getServerConfig().forumUrl, forum.getStringExtra("16"));

        click(center, R.string.netease_mpay__login_tool_switch_title);
        // Switch starts the login page with a plain startActivity.
        MpayLoginActivity login = host(shadowOf(center).getNextStartedActivity());
        // 100 ms of looper time lets the user center's delayed finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(center.isFinishing());
        login.findViewById(R.id.netease_mpay__login_guest_channel).performClick(); // another user
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive).performClick();
        idle();
        // Exactly two calls, in order: the switch logs the old user out, then the guest login logs
        // the new one in.
        assertEquals(2, engineCalls().size());
        assertEquals("onLogoutDone(0)", engineCalls().get(0));
        assertEquals("onLoginDone(0)", engineCalls().get(1));
    }

    @Test
    public void logoutFromTheGameAndFromTheUserCenter() throws Exception {
        // A device is registered and saved, as a kept login has one, so the kept entry saved next
        // logs in.
        GameApiClient.DeviceInfo dev = new GameApiClient(app, "YOUR_MPAY_GAME_ID").registerDevice(1, "00:11:22:33:44:55", "Pixel", 35, "480x800", "");
        new AccountStore(app).saveDevInfo(dev.id, dev.key, dev.ursDeviceId, ""); // a kept login's device
        new AccountStore(app).saveEntry("u1", "ann@mail.example", "tok1", 1, null, true, true);
        // hasLogin is true from the kept entry alone, before any ntLogin.
        assertTrue(NtUniSdkWrapper.hasLogin());
        NtUniSdkWrapper.ntLogout(0);
        idle();
        assertFalse(NtUniSdkWrapper.hasLogin());
        // The logout reaches the game as exactly one onLogoutDone(0).
        assertEquals("[onLogoutDone(0)]", engineCalls().toString());

        guestLogin();
        ShadowLog.clear();
        NtUniSdkWrapper.ntOpenManager();
        idle();
        MpayLoginActivity center = gameOpens("login_tool");
        // A guest sees three rows, where the URS user above saw two.
        assertEquals(3, rows(center).size()); // forum, bind, exit
        click(center, R.string.netease_mpay__login_tool_exit_title);
        assertFalse(NtUniSdkWrapper.hasLogin());
        assertEquals("onLogoutDone(0)", engineCalls().get(0));
        // Exit logs out and then opens the login page.
        assertEquals("login", shadowOf(center).getNextStartedActivity().getStringExtra("method"));
    }

    @Test
    public void guestBindsToFacebookFromTheUserCenter() {
        guestLogin();
        // The guest entry is type 2; its id must later reach the game as ORIGIN_GUEST_UID.
        AccountStore.AccountEntry guest = (AccountStore.AccountEntry) new AccountStore(app).getEntriesByType(2).get(0);
        NtUniSdkWrapper.ntOpenManager();
        idle();
        MpayLoginActivity center = gameOpens("login_tool");
        click(center, R.string.netease_mpay__login_tool_bind_title);
        // The bind row starts method "bind_login" with request code 2.
        ShadowActivity.IntentForResult bindRequest = started(center, "bind_login", 2);
        MpayLoginActivity closed = host(bindRequest.intent);
        closed.findViewById(R.id.netease_mpay__login_cancel_login).performClick();
        // Closing the bind page gives result 1, and the same request intent is opened again for
        // the real bind.
        assertEquals(1, shadowOf(closed).getResultCode());

        MpayLoginActivity bind = host(bindRequest.intent);
        bind.findViewById(R.id.netease_mpay__login_facebook_bind).performClick();
        ShadowActivity.IntentForResult fbRequest = started(bind, "facebook_login", 4);
        // The Facebook request marks a bind: extra "5" is true and extra "6" carries the guest's
        // account name.
        assertTrue(fbRequest.intent.getBooleanExtra("5", false));
        assertEquals(guest.accountName, fbRequest.intent.getStringExtra("6"));
        MpayLoginActivity facebook = host(fbRequest.intent);
        answerFacebook(facebook, Activity.RESULT_OK);
        assertEquals(0, shadowOf(facebook).getResultCode());
        shadowOf(bind).callOnActivityResult(fbRequest.requestCode, 0, shadowOf(facebook).getResultIntent());
        assertEquals(0, shadowOf(bind).getResultCode());
        ShadowLog.clear();
        // The bind page's result goes back to the user center, which then logs the bound account
        // in.
        shadowOf(center).callOnActivityResult(bindRequest.requestCode, 0, shadowOf(bind).getResultIntent());
        idle();
        assertEquals(guest.accountId, SdkMgr.getInst().getPropStr("ORIGIN_GUEST_UID"));
        assertTrue(engineCalls().contains("onLoginDone(0)"));
        // After the bind the guest entry is gone.
        assertTrue(new AccountStore(app).getEntriesByType(2).isEmpty());
    }
}
