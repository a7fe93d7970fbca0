/*
 * Checks the login pages the game reaches through NtUniSdkWrapper: the empty login page and its
 * channel buttons, the URS form and its tips, kept logins, guest login, silent login with a kept
 * default, an expired token and closing the page. Before each test, startGame launches the game
 * and starts MpayServer, and each test creates its accounts there before logging in. It also
 * clears the log and the started services, so each test's engineCalls and service checks start
 * empty. Pages are built from the intents that the game or an earlier page started, and results
 * are either passed back with receiveResult or read from the page's shadow.
 */
package com.netease.mpay;

import static com.netease.riseofdinos.DinoLauncher.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.stub.MpayServer;
import com.netease.mpay.widget.AlerterWindowService;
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

/** Login from the game (ntLogin) through the login pages, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Also the key under which PreferenceStore keeps the guest udid, and the value of extra "1" in
     * ursForm.
     */
    private static final String GAME = "YOUR_MPAY_GAME_ID"; // APPID of the settings asset
    private MpayServer server;
    private Application app;
    private AdvanceDino game;

    @Before
    public void startGame() {
        game = DinoLauncher.launch().get();
        // Started after the game; accounts created on it are what the URS form logs into.
        server = MpayServer.start();
        app = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
        // This makes the welcome-overlay check in ursLoginReachesTheGame see the service this test
        // started, not one left over from an earlier test.
        shadowOf(app).clearStartedServices();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MpayLoginActivity host(Intent intent) {
        // Unlike FacebookGoogleTest's host, this does not idle; callers idle when they need the
        // page's posted work done.
        return Robolectric.buildActivity(MpayLoginActivity.class, intent).setup().get();
    }

    /** ntLogin without a kept default login: the game opens the login page. */
    private MpayLoginActivity openLoginPage() {
        NtUniSdkWrapper.ntLogin(0);
        idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals("login", started.getStringExtra("method"));
        return host(started);
    }

    /** The URS form as LoginPage starts it ("8" = "0": the result goes back by setResult). */
    private MpayLoginActivity ursForm() {
        Bundle b = new Bundle();
        // Extra "1" carries the game id.
        b.putString("1", GAME);
        b.putString("8", "0");
        // A default MpayConfig, passed serialised in extra "2".
        b.putSerializable("2", new MpayConfig());
        // The launch intent is built from the game with method "ursLogin", as the login page
        // builds it.
        return host(MpayLoginActivity.getLaunchIntent(game, "ursLogin", b));
    }

    private static void submit(MpayLoginActivity urs, String account, String password) {
        ((EditText) urs.findViewById(R.id.netease_mpay__login_urs)).setText(account);
        ((EditText) urs.findViewById(R.id.netease_mpay__login_password)).setText(password);
        urs.findViewById(R.id.netease_mpay__login_login).performClick();
        // The idle runs the login itself, and the 600 ms wait lets the next click of the same
        // button count.
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // past the click guard
    }

    private static String tip(MpayLoginActivity page) {
        // The fail-reason line where the form and the login page show their messages.
        return ((TextView) page.findViewById(R.id.netease_mpay__login_fail_reason)).getText().toString();
    }

    /** A URS login on the form, leaving a kept default entry; then the game logs out. */
    private void keepUrsLogin(String account, String password) {
        // The account must exist on the server before the form can log in with it.
        server.createAccount(account, password);
        MpayLoginActivity urs = ursForm();
        submit(urs, account, password);
        assertEquals(0, shadowOf(urs).getResultCode());
        // Logging out keeps the entry but makes the next ntLogin open the login page.
        NtUniSdkWrapper.ntLogout(0);
    }

    private static int visibility(MpayLoginActivity page, int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void emptyLoginPageShowsAllowedChannels() {
        MpayLoginActivity login = openLoginPage();
        assertEquals(View.VISIBLE, visibility(login, R.id.netease_mpay__login_empty_logins));
        // guest allowed by the game's settings, Facebook and Google by MpayConfig; all on in the server config
        assertEquals(View.VISIBLE, visibility(login, R.id.netease_mpay__login_urs_channel));
        assertEquals(View.VISIBLE, visibility(login, R.id.netease_mpay__login_guest_channel));
        assertEquals(View.VISIBLE, visibility(login, R.id.netease_mpay__login_facebook_login));
        assertEquals(View.VISIBLE, visibility(login, R.id.netease_mpay__login_google_login));
        // Only the Facebook login button shows; the separate Facebook channel button stays hidden.
        assertEquals(View.GONE, visibility(login, R.id.netease_mpay__login_facebook_channel));
    }

    @Test
    public void ursLoginReachesTheGame() {
        server.createAccount("alice@mail.example", "secret1");
        MpayLoginActivity login = openLoginPage();
        login.findViewById(R.id.netease_mpay__login_urs_channel).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The URS channel uses request code 1, and its "8" of "0" sends the result back by
        // setResult.
        assertEquals(1, started.requestCode);
        assertEquals("ursLogin", started.intent.getStringExtra("method"));
        assertEquals("0", started.intent.getStringExtra("8"));
        MpayLoginActivity urs = host(started.intent);
        submit(urs, "alice@mail.example", "secret1");

        assertTrue(urs.isFinishing());
        Intent result = shadowOf(urs).getResultIntent();
        assertEquals(0, shadowOf(urs).getResultCode());
        AccountStore.AccountEntry kept = (AccountStore.AccountEntry) new AccountStore(app).getEntriesByType(1).get(0);
        // The token in result extra "2" is the one kept in the type-1 entry.
        assertEquals(result.getStringExtra("2"), kept.token);
        assertEquals(AlerterWindowService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName()); // welcome overlay

        // receiveResult finds the request by its intent, so the original started intent must be
        // passed.
        shadowOf(login).receiveResult(started.intent, 0, result);
        idle();
        assertTrue(login.isFinishing());
        assertTrue(engineCalls().contains("onLoginDone(0)"));
        assertEquals(kept.accountId, SdkMgr.getInst().getPropStr("UIN"));
        assertEquals(kept.token, SdkMgr.getInst().getPropStr("SESSION"));
        // The game's DEVICE_ID is the account of the saved device info.
        assertEquals(new AccountStore(app).getDevInfo().account, SdkMgr.getInst().getPropStr("DEVICE_ID"));
    }

    @Test
    public void ursFormShowsItsTipsAndLogsNobodyIn() {
        server.createAccount("bob@mail.example", "right1");
        MpayLoginActivity urs = ursForm();
        // The tips are checked in the form's order: empty account, an account without a mail
        // domain, empty password, then a wrong password sent to the server.
        submit(urs, "", "x");
        assertEquals(app.getString(R.string.netease_mpay__login_login_failed_urs_empty), tip(urs));
        submit(urs, "bob", "x");
        assertEquals(app.getString(R.string.netease_mpay__login_login_failed_urs_format_error), tip(urs));
        submit(urs, "bob@mail.example", "");
        assertEquals(app.getString(R.string.netease_mpay__login_login_failed_password_empty), tip(urs));
        submit(urs, "bob@mail.example", "wrong1");
        // The server's own reason is shown as is.
        assertEquals("wrong username or password", tip(urs)); // the server's reason
        assertFalse(urs.isFinishing());
        // No attempt kept an entry or finished the form.
        assertTrue(new AccountStore(app).getEntriesByType(1).isEmpty());
    }

    @Test
    public void ursFormDropdownFillsTheAccountAndLinksOpenTheirPages() {
        keepUrsLogin("carol@mail.example", "pw1234");
        MpayLoginActivity urs = ursForm();
        AutoCompleteTextView field = urs.findViewById(R.id.netease_mpay__login_urs);
        // A prefix of the kept account name makes the dropdown offer that account first.
        field.setText("caro");
        assertEquals("carol@mail.example", field.getAdapter().getItem(0));
        field.setText((CharSequence) field.getAdapter().getItem(0)); // what choosing the row writes
        // The listener is called directly with position 0, as choosing the first row would; it
        // fills the password field from the kept login.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertFalse(((EditText) urs.findViewById(R.id.netease_mpay__login_password)).getText().toString().isEmpty());

        urs.findViewById(R.id.netease_mpay__login_forget_password).performClick();
        ShadowActivity.IntentForResult forgot = shadowOf(urs).getNextStartedActivityForResult();
        // Forgotten password opens method "0"; registering opens method "3" with the server
        // config's registerUrl in extra "12".
        assertEquals("0", forgot.intent.getStringExtra("method"));
        urs.findViewById(R.id.netease_mpay__login_urs_regist_urs).performClick();
        ShadowActivity.IntentForResult register = shadowOf(urs).getNextStartedActivityForResult();
        assertEquals("3", register.intent.getStringExtra("method"));
        assertEquals(new AccountStore(app).getServerConfig().registerUrl, register.intent.getStringExtra("12"));
        // the server config turns mobile registration off
        assertEquals(View.GONE, visibility(urs, R.id.netease_mpay__login_urs_regist_phone));

        urs.findViewById(R.id.netease_mpay__login_login).performClick(); // the kept token logs in
        idle();
        assertEquals(0, shadowOf(urs).getResultCode());
        assertTrue(urs.isFinishing());
    }

    @Test
    public void keptLoginsPickDeleteAndLogInWithToken() {
        keepUrsLogin("dave@mail.example", "pw1234");
        // A kept guest entry (type 2) is added next to the kept URS login.
        new AccountStore(app).saveEntry("g1", "guest1", "gtok", 2, null, true, false, false);
        MpayLoginActivity login = openLoginPage();
        assertEquals(View.VISIBLE, visibility(login, R.id.netease_mpay__login_kept_logins));
        // While a guest entry is kept, the guest channel button is hidden.
        assertEquals(View.GONE, visibility(login, R.id.netease_mpay__login_guest_channel));
        TextView chosen = login.findViewById(R.id.netease_mpay__login_chosen_username);
        // The kept URS login is chosen first.
        assertEquals("dave@mail.example", chosen.getText().toString());

        login.findViewById(R.id.netease_mpay__login_popup_list).performClick();
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.netease_mpay__login_list);
        assertEquals(2, list.getAdapter().getCount());
        // Finds the guest's row whatever order the two entries are listed in.
        int guestRow = "guest1".equals(((AccountStore.AccountEntry) list.getAdapter().getItem(0)).accountName) ? 0 : 1;
        View row = list.getAdapter().getView(guestRow, null, list);
        list.performItemClick(row, guestRow, guestRow);
        // 600 ms lets the delayed pick and the popup's close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("guest1", chosen.getText().toString());

        row.findViewById(R.id.netease_mpay__login_delete_icon).performClick(); // the guest's own button returns
        idle();
        assertEquals(View.VISIBLE, visibility(login, R.id.netease_mpay__login_guest_channel));
        assertTrue(new AccountStore(app).getEntriesByType(2).isEmpty());
        // Deleting the chosen guest falls back to the remaining URS login.
        assertEquals("dave@mail.example", chosen.getText().toString());

        // The chosen kept login logs in with its token, with no form.
        login.findViewById(R.id.netease_mpay__login_login).performClick();
        idle();
        assertTrue(login.isFinishing());
        assertTrue(engineCalls().contains("onLoginDone(0)"));
    }

    @Test
    public void guestLoginAfterConfirmationKeepsTheUdid() {
        MpayLoginActivity login = openLoginPage();
        login.findViewById(R.id.netease_mpay__login_guest_channel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive).performClick();
        idle();

        assertTrue(login.isFinishing());
        assertTrue(engineCalls().contains("onLoginDone(0)"));
        // The guest udid is kept in AccountStore's app info and is stored under the game id in
        // PreferenceStore too.
        String udid = new AccountStore(app).getAppInfo().data;
        assertNotNull(udid);
        assertEquals(udid, new PreferenceStore(app).getEntry(GAME).value);
        AccountStore.AccountEntry guest = (AccountStore.AccountEntry) new AccountStore(app).getEntriesByType(2).get(0);
        // The game's UIN is the guest entry's id.
        assertEquals(guest.accountId, SdkMgr.getInst().getPropStr("UIN"));
    }

    @Test
    public void keptDefaultLoginLogsInSilently() {
        server.createAccount("erin@mail.example", "pw1234");
        // A successful form login leaves a kept default entry.
        submit(ursForm(), "erin@mail.example", "pw1234");
        ShadowLog.clear();
        SdkMgr.getInst().ntInit(null); // initialised again with no listener: logins still reach the game
        NtUniSdkWrapper.ntLogin(0);
        idle();
        // No page opens: the kept default logs in silently.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(engineCalls().contains("onLoginDone(0)"));
        // LOGIN_STAT is set to 1 after the silent login.
        assertEquals(1, SdkMgr.getInst().getPropInt("LOGIN_STAT", 0));
    }

    @Test
    public void expiredTokenOffersRetryThatReopensTheLoginPage() {
        server.createAccount("fred@mail.example", "pw1234");
        submit(ursForm(), "fred@mail.example", "pw1234");
        AccountStore store = new AccountStore(app);
        AccountStore.AccountEntry kept = (AccountStore.AccountEntry) store.getEntriesByType(1).get(0);
        // The kept entry's token is replaced with "expired", which the server rejects.
        store.saveEntry(kept.accountId, kept.accountName, "expired", 1, null, true, true);
        ShadowLog.clear();

        NtUniSdkWrapper.ntLogin(0);
        idle();
        // The failed silent login shows the token-expired dialog instead of calling the game.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_message);
        assertEquals(app.getString(R.string.netease_mpay__login_login_failed_token_expired), message.getText().toString());
        // The positive button retries by opening the login page, and the game hears no login.
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive).performClick();
        idle();
        assertEquals("login", shadowOf(game).getNextStartedActivity().getStringExtra("method"));
        assertFalse(engineCalls().contains("onLoginDone(0)"));
    }

    @Test
    public void closingTheLoginPageLogsNobodyIn() {
        MpayLoginActivity login = openLoginPage();
        // The close button finishes with result 0, while back below gives result 1.
        login.findViewById(R.id.netease_mpay__login_cancel_login).performClick();
        idle();
        assertTrue(login.isFinishing());
        assertEquals(0, shadowOf(login).getResultCode());

        MpayLoginActivity again = openLoginPage();
        again.onBackPressed();
        idle();
        assertTrue(again.isFinishing());
        assertEquals(1, shadowOf(again).getResultCode());
        assertTrue(engineCalls().isEmpty()); // onDialogFinish: the game hears nothing
    }
}
