/*
 * Robolectric tests that drive MpayLoginActionBarActivity, which shows the SDK's web pages, and
 * the login activities that launch it, against a stub MpayServer that setUp starts online. Helpers
 * build a host activity from an intent, reach its WebView and client through shadows, and move the
 * paused main looper forward with idle, because page tasks and dialogs are posted rather than run
 * at once. Most pages open on the bundled loading page, and finishLoading reports that page
 * finished and waits for the real URL. Activity results are not passed back on their own, so tests
 * hand each one to its caller with receiveResult.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.mpay.stub.MpayServer;
import com.netease.mpay.widget.AlerterWindowService;
import com.netease.mpay.widget.ByteUtils;
import com.netease.mpay.widget.R;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.riseofdinos.AdvanceDino;
import com.netease.riseofdinos.DinoLauncher;
import com.netease.unisdk.NtUniSdkWrapper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** Register page, plain web page, game center and the background register delegate. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    static final String LOADING = "file:///android_asset/netease_mpay/loading.html";
    static final String GID = "webgame";
    static int names;

    MpayServer server;
    Application app;

    @Before
    public void setUp() {
        server = DinoLauncher.prepare();
        server.setOffline(false);
        app = RuntimeEnvironment.getApplication();
        DinoLauncher.onWifi();
    }

    /**
     * Runs the main looper tasks due within the given time; idle(0) runs only the tasks already
     * due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static WebView webView(Activity host) {
        return (WebView) host.findViewById(R.id.netease_mpay__login_web_page);
    }

    static WebViewClient client(Activity host) {
        return shadowOf(webView(host)).getWebViewClient();
    }

    static String lastUrl(Activity host) {
        return shadowOf(webView(host)).getLastLoadedUrl();
    }

    static Activity host(Intent intent) {
        return Robolectric.buildActivity(MpayLoginActionBarActivity.class, intent).setup().get();
    }

    /**
     * Arguments are read as key, value pairs: extras("1", GID, "12", url) maps "1" to GID and "12"
     * to url. An odd count throws on the missing last value.
     */
    static Bundle extras(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            b.putString(kv[i], kv[i + 1]);
        }
        return b;
    }

    /** The loading page finished: the page's task runs, and 33 ms later the next URL loads. */
    static void finishLoading(Activity host) {
        client(host).onPageFinished(webView(host), LOADING);
        // The 40 ms wait covers the 33 ms delay, so afterwards the next URL is the last one
        // loaded.
        idle(40);
    }

    /** Submits the register form the server served under registerPageUrl; returns the page's redirect. */
    String submitRegisterForm(String registerPageUrl, String name) throws Exception {
        Uri page = Uri.parse(registerPageUrl);
        // ShadowWebView runs no page, so the form is posted straight to the server, as a browser
        // would post it.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/register").openConnection();
        // Redirects are not followed, so the 302's Location, the URL the page would move to next,
        // can be returned to the caller.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // game_id and device_id are copied from the page's own query, so the new account is tied
        // to the same game and device the page was opened for.
        String form = "username=" + URLEncoder.encode(name, "UTF-8") + "&password=secret1"
                + "&game_id=" + page.getQueryParameter("game_id") + "&device_id=" + page.getQueryParameter("device_id");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    /** A register page from its launch intent, driven past the loading page to the register URL. */
    Activity openRegisterPage(Intent launch) {
        Activity reg = host(launch);
        assertEquals(LOADING, lastUrl(reg));
        finishLoading(reg);
        return reg;
    }

    /** A fresh account logged in on a device of the game, kept as a password login keeps it: id, token, name. */
    String[] registeredUser() throws Exception {
        DinoLauncher.launch(); // the game's MpayApi points the client at the server
        String name = "webuser" + (++names) + "@mail.example";
        server.createAccount(name, "secret1");
        GameApiClient api = new GameApiClient(app, GID);
        GameApiClient.DeviceInfo dev = api.registerDevice(1, "00:11:22:33:44:55", "Pixel", 35, "480x800", "");
        // The password is sent as the hex digest of its GBK bytes, for the same secret1 that
        // createAccount stored on the server.
        GameApiClient.LoginUser user = api.registerUser(dev.id, dev.key, name,
                ByteUtils.toHexString(ByteUtils.digest("secret1".getBytes("GBK"))), "", 2);
        AccountStore store = new AccountStore(app);
        store.saveDevInfo(dev.id, dev.key, dev.ursDeviceId, "");
        // Both trailing flags are true, the same shape the store tests use, where getLoggedInEntry
        // then returns this entry.
        store.saveEntry(user.userId, name, user.token, user.loginType, user.bindUserId, true, true);
        // Index 0 is the user id, 1 the token and 2 the name, which later tests read as user[0]
        // and user[2].
        return new String[]{user.userId, user.token, name};
    }

    /** The activity a launch starts from. */
    Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void registerPageLogsTheNewUserIntoTheGame() throws Exception {
        AdvanceDino game = DinoLauncher.launch().get();
        ShadowLog.clear();
        NtUniSdkWrapper.ntLogin(0);
        // Runs the work that ntLogin posted, so the start of the login activity is recorded on the
        // game activity.
        idle(0);
        Intent toLogin = shadowOf(game).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(MpayLoginActivity.class, toLogin).setup().get();
        login.findViewById(R.id.netease_mpay__login_urs_channel).performClick();
        ShadowActivity.IntentForResult toUrs = shadowOf(login).getNextStartedActivityForResult();
        Activity urs = Robolectric.buildActivity(MpayLoginActivity.class, toUrs.intent).setup().get();
        urs.findViewById(R.id.netease_mpay__login_urs_regist_urs).performClick();
        ShadowActivity.IntentForResult launch = shadowOf(urs).getNextStartedActivityForResult();
        // Request code 1 marks the register page launched from the URS login page; the background
        // register delegate uses 2.
        assertEquals(1, launch.requestCode);

        Activity reg = openRegisterPage(launch.intent);
        assertEquals("Register", reg.getTitle().toString());
        AccountStore store = new AccountStore(app);
        String dev = store.getDevInfo().account;
        // The expected URL is the base URL plus /register, then the game id from extra "1", the
        // device id the store now holds, and cv=a0.9.6, in that order.
        assertEquals(server.baseUrl() + "/register?game_id=" + launch.intent.getStringExtra("1")
                + "&device_id=" + dev + "&cv=a0.9.6", lastUrl(reg));

        String command = submitRegisterForm(lastUrl(reg), "webnewbie@mail.example");
        // Earlier starts are cleared so the next started service is the one the command causes.
        shadowOf(app).clearStartedServices();
        // True means the client handled the redirect itself instead of letting the WebView load
        // it.
        assertTrue(client(reg).shouldOverrideUrlLoading(webView(reg), command));
        assertEquals(AlerterWindowService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName()); // the welcome UrsLoginPage asks for
        assertTrue(reg.isFinishing());
        // Result code 0 carries extra "0" as the device id, "6" as the new name, and "1" and "2"
        // as the id and token just saved as the logged in entry.
        assertEquals(0, shadowOf(reg).getResultCode());
        Intent data = shadowOf(reg).getResultIntent();
        assertEquals(dev, data.getStringExtra("0"));
        assertEquals("webnewbie@mail.example", data.getStringExtra("6"));
        AccountStore.AccountEntry entry = store.getLoggedInEntry();
        assertEquals(data.getStringExtra("1"), entry.accountId);
        assertEquals(data.getStringExtra("2"), entry.token);

        // Results travel back by hand: from the register page to the URS page, then from the URS
        // page to the login activity, which reports to the game.
        shadowOf(urs).receiveResult(launch.intent, 0, data);
        assertEquals(0, shadowOf(urs).getResultCode());
        shadowOf(login).receiveResult(toUrs.intent, 0, shadowOf(urs).getResultIntent());
        idle(0);
        assertTrue(DinoLauncher.engineCalls().contains("onLoginDone(0)"));
        assertEquals(entry.accountId, SdkMgr.getInst().getPropStr("UIN"));
    }

    @Test
    public void registerFailureOffersRetryAndCancelThenBackReturns2() {
        // Being offline from the start makes the register request after the loading page fail,
        // which brings up a dialog with Cancel as its negative button.
        server.setOffline(true);
        Activity reg = host(MpayLoginActionBarActivity.getLaunchIntent(caller(), "3",
                extras("1", GID, "12", server.baseUrl() + "/register?x=1")));
        finishLoading(reg);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.netease_mpay__alert_negative)).getText().toString());
        // The failed load leaves the loading page as the last URL.
        assertEquals(LOADING, lastUrl(reg));

        server.setOffline(false);
        // The positive button retries, now with the server back online.
        dialog.findViewById(R.id.netease_mpay__alert_positive).performClick();
        idle(40);
        // game_id and device_id are appended with '&' because the given URL already has a query.
        assertTrue(lastUrl(reg).startsWith(server.baseUrl() + "/register?x=1&game_id=" + GID + "&device_id="));

        reg.onBackPressed();
        assertTrue(reg.isFinishing());
        assertEquals(2, shadowOf(reg).getResultCode());
    }

    @Test
    public void webPageShowsItsUrlTitledAndGoesBackInTheWebView() {
        Bundle in = new Bundle();
        in.putString("1", GID);
        in.putString("8", "0");
        in.putSerializable("2", new MpayConfig());
        Activity urs = Robolectric.buildActivity(MpayLoginActivity.class,
                MpayLoginActivity.getLaunchIntent(caller(), "ursLogin", in)).setup().get();
        urs.findViewById(R.id.netease_mpay__login_forget_password).performClick();
        Intent launch = shadowOf(urs).getNextStartedActivityForResult().intent;
        Activity page = host(launch);

        assertEquals(app.getString(R.string.netease_mpay__login_forget_password_title), page.getTitle().toString());
        String url = lastUrl(page);
        assertTrue(url.startsWith("https://"));
        // The page loads exactly the URL passed as extra "16".
        assertEquals(launch.getStringExtra("16"), url);
        // False means other links load inside the WebView itself.
        assertFalse(client(page).shouldOverrideUrlLoading(webView(page), "https://other.example/next"));

        ShadowWebView web = shadowOf(webView(page));
        // With history, back steps the WebView back once and keeps the activity; without history,
        // back finishes the page.
        web.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        web.setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    Activity gameCenter(String index, String title) {
        // Extra "14" carries the section index and "15" the title shown until the page reports its
        // own.
        Bundle in = extras("1", GID, "14", index, "15", title);
        return host(MpayLoginActionBarActivity.getLaunchIntent(caller(), "game_center", in));
    }

    @Test
    public void gameCenterLoadsTheSectionAndRunsItsCommands() throws Exception {
        String[] user = registeredUser();
        Activity gc = gameCenter("0", "Mall");
        assertEquals("Mall", gc.getTitle().toString());
        assertEquals(LOADING, lastUrl(gc));
        finishLoading(gc);
        // Index "0" maps to the mall page, with the logged in user's id appended as user_id.
        assertEquals(server.baseUrl() + "/games/" + GID + "/pages/mall?user_id=" + user[0], lastUrl(gc));

        WebView web = webView(gc);
        WebViewClient client = client(gc);
        // The p parameter is a URL-encoded JSON array of package names. The reply is a javascript:
        // call to getInstalled with a map from each name to whether it is installed, and only the
        // game's own package is.
        assertTrue(client.shouldOverrideUrlLoading(web,
                "mpay://gamecenter/ifinstalled?p=%5B%22com.a%22%2C%22com.netease.riseofdinos%22%5D"));
        assertEquals("javascript:getInstalled({\"com.a\":false,\"com.netease.riseofdinos\":true})", lastUrl(gc));

        // A launch command starts the named package's launch activity, here the game's
        // AdvanceDino.
        assertTrue(client.shouldOverrideUrlLoading(web, "mpay://gamecenter/launch?p=com.netease.riseofdinos"));
        Intent launched = shadowOf(gc).getNextStartedActivity();
        assertEquals("com.netease.riseofdinos.AdvanceDino", launched.getComponent().getClassName());

        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Shop");
        assertEquals("Shop", gc.getActionBar().getTitle().toString());

        // A login-failed URL reloads the named page after a delay, keeping its query and adding
        // user_id, hence idle(40).
        assertTrue(client.shouldOverrideUrlLoading(web, "mpay://login-failed/points?from=mall"));
        idle(40);
        assertEquals(server.baseUrl() + "/games/" + GID + "/pages/points?from=mall&user_id=" + user[0], lastUrl(gc));

        // A download is handed to an ACTION_VIEW intent and closes the page with result 2.
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1/app.apk", "ua", "", "application/vnd.android.package-archive", 1);
        Intent view = shadowOf(gc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(gc.isFinishing());
        assertEquals(2, shadowOf(gc).getResultCode());
    }

    @Test
    public void gameCenterSessionErrorOffersRetryAndAbort() throws Exception {
        registeredUser();
        // Going offline after registering makes only the game center's own request fail.
        server.setOffline(true);
        Activity gc = gameCenter("1", "Tasks");
        finishLoading(gc);
        Dialog first = ShadowDialog.getLatestDialog();
        // A retry while still offline fails again, and the new dialog must be a different object
        // from the first.
        first.findViewById(R.id.netease_mpay__alert_positive).performClick();
        idle(40);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != first);
        // Cancel on the second dialog aborts the page with result 2.
        second.findViewById(R.id.netease_mpay__alert_negative).performClick();
        assertTrue(gc.isFinishing());
        assertEquals(2, shadowOf(gc).getResultCode());
    }

    @Test
    public void gameCenterWithAnExpiredTokenAsksForALoginAgain() throws Exception {
        String[] user = registeredUser();
        AccountStore store = new AccountStore(app);
        // The same user is saved again with the token "expired" in place of the issued one, and
        // loading then ends the page with result 3.
        store.saveEntry(user[0], user[2], "expired", 1, null, true, true);
        Activity gc = gameCenter("2", "Sharing");
        finishLoading(gc);
        assertTrue(gc.isFinishing());
        assertEquals(3, shadowOf(gc).getResultCode());
    }

    @Test
    public void backgroundRegisterReportsToItsCallback() {
        final List<Object> got = new ArrayList<Object>();
        // The registry returns a key, which goes into extra "0" so the delegate can find this
        // callback.
        long key = MpayApi.sBackgroundAuthenticationCallbacks.register(new BackgroundAuthenticationCallback() {
            public void onLoginSuccess(UserExt user) {
                got.add(user);
            }

            public void onLoginFail(String message) {
                got.add(message);
            }
        });
        Bundle in = new Bundle();
        in.putLong("0", key);
        in.putString("1", GID);
        // With action "2", the delegate opens the register page for result with request code 2,
        // method "3", the server config's registerUrl as "12" and "13" set to false.
        in.putString("action", "2");
        Activity delegate = Robolectric.buildActivity(MpayLoginActivity.class,
                MpayLoginActivity.getLaunchIntent(caller(), "login_action", in)).setup().get();
        ShadowActivity.IntentForResult launch = shadowOf(delegate).getNextStartedActivityForResult();
        assertEquals(2, launch.requestCode);
        assertEquals("3", launch.intent.getStringExtra("method"));
        assertEquals(new AccountStore(app).getServerConfig().registerUrl, launch.intent.getStringExtra("12"));
        assertFalse(launch.intent.getBooleanExtra("13", true));

        Intent data = new Intent();
        // These extras use the same layout as the register page's result: "0" device, "1" id, "2"
        // token and "6" name.
        data.putExtras(extras("0", "dev", "1", "uid", "2", "tok", "6", "Newbie"));
        shadowOf(delegate).receiveResult(launch.intent, 0, data);
        UserExt user = (UserExt) got.get(0);
        assertEquals("uid", user.uid);
        assertEquals("Newbie", user.displayUsername);
        // The success callback gets a UserExt of type 1, with displayUsername taken from extra
        // "6".
        assertEquals(1, user.type);
        assertTrue(delegate.isFinishing());

        Activity again = Robolectric.buildActivity(MpayLoginActivity.class,
                MpayLoginActivity.getLaunchIntent(caller(), "login_action", in)).setup().get();
        // Result code 2 with no data reaches onLoginFail with the string resource message, which
        // lands second in got.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, 2, null);
        assertEquals(app.getString(R.string.netease_mpay__login_oauth_weibo_login_failed), got.get(1));
    }

    @Test
    public void loadErrorShowsTheErrorDialog() {
        Activity reg = host(MpayLoginActionBarActivity.getLaunchIntent(caller(), "3",
                extras("1", GID, "12", server.baseUrl() + "/register")));
        // A connection error on the register URL shows the fatal network message, and the dialog's
        // positive button closes the page.
        client(reg).onReceivedError(webView(reg), WebViewClient.ERROR_CONNECT, "refused", server.baseUrl() + "/register");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.netease_mpay__network_err_fatal),
                ((TextView) dialog.findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        dialog.findViewById(R.id.netease_mpay__alert_positive).performClick();
        assertTrue(reg.isFinishing());
    }
}
