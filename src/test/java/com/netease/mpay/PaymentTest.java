package com.netease.mpay;

import static com.netease.riseofdinos.DinoLauncher.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.mpay.stub.MpayServer;
import com.netease.mpay.stub.PaidOrders;
import com.netease.mpay.widget.R;
import com.netease.ntunisdk.base.OrderInfo;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/** ntCheckOrder through the channel selector to the payment pages and back to the game. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String GAME = "YOUR_MPAY_GAME_ID"; // APPID of the settings asset
    /**
     * The first URL a payment page loads; only after it finishes does the page load its real URL.
     */
    private static final String LOADING = "file:///android_asset/netease_mpay/loading.html";
    private MpayServer server;
    private Application app;
    private AdvanceDino game;
    /**
     * The kept login's id and token, which paymentsUrl expects in the page URL.
     */
    private String uid;
    private String token;

    /** The game started and logged in with a URS account, as LoginTest leaves it. */
    @Before
    public void startGameAndLogIn() {
        game = DinoLauncher.launch().get();
        server = MpayServer.start();
        app = RuntimeEnvironment.getApplication();
        server.createAccount("payer@mail.example", "pw1234");
        Bundle b = new Bundle();
        b.putString("1", GAME);
        b.putString("8", "0");
        MpayLoginActivity urs = Robolectric.buildActivity(MpayLoginActivity.class,
                MpayLoginActivity.getLaunchIntent(game, "ursLogin", b)).setup().get();
        ((EditText) urs.findViewById(R.id.netease_mpay__login_urs)).setText("payer@mail.example");
        ((EditText) urs.findViewById(R.id.netease_mpay__login_password)).setText("pw1234");
        // Logs in on the form directly, which leaves a kept default entry.
        urs.findViewById(R.id.netease_mpay__login_login).performClick();
        idle();
        // With that entry kept, ntLogin logs in silently and the game is logged in for the
        // payments.
        NtUniSdkWrapper.ntLogin(0);
        idle();
        AccountStore.AccountEntry entry = (AccountStore.AccountEntry) new AccountStore(app).getEntriesByType(1).get(0);
        uid = entry.accountId;
        token = entry.token;
        // The login's engine calls are cleared, so payment tests see only onOrderCheckDone calls.
        ShadowLog.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void storeChannels(boolean paymentwall, boolean skrill, long expireTime) {
        AccountStore store = new AccountStore(app);
        AccountStore.ServerConfig sc = store.getServerConfig();
        // These flags pick the tiles the selector shows.
        sc.paymentwallEnabled = paymentwall;
        sc.skrillEnabled = skrill;
        // An expireTime of 0 makes the selector fetch the config again; Long.MAX_VALUE keeps the
        // saved one.
        sc.expireTime = expireTime;
        store.saveServerConfig(sc);
    }

    /** The game checks an order: the selector the SDK opens. */
    private MpayLoginActionBarActivity checkOrder(String orderId) {
        NtUniSdkWrapper.ntCheckOrder(new OrderInfo(orderId, "Gems", 0.5f, 2, "USD"), 0);
        idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals("channel_selector", started.getStringExtra("method"));
        // The selector is an action-bar activity, built from the intent the game started.
        return Robolectric.buildActivity(MpayLoginActionBarActivity.class, started).setup().get();
    }

    private static GridView tiles(Activity selector) {
        return selector.findViewById(R.id.netease_mpay__channel_selector_options);
    }

    /** Clicks the tile of the channel; returns the page request it started. */
    private static ShadowActivity.IntentForResult tap(Activity selector, String channel) {
        GridView grid = tiles(selector);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Every tile of that channel is clicked; when none matches, the return is whatever
            // start is next in the queue.
            if (channel.equals(((ChannelSelectorActivity.ChannelOption) grid.getAdapter().getItem(i)).channel)) {
                grid.getAdapter().getView(i, null, grid).performClick();
            }
        }
        return shadowOf(selector).getNextStartedActivityForResult();
    }

    private static MpayLoginActionBarActivity open(ShadowActivity.IntentForResult request) {
        return Robolectric.buildActivity(MpayLoginActionBarActivity.class, request.intent).setup().get();
    }

    /** The page's result goes back to the selector, as the system delivers it. */
    private static void deliver(Activity selector, ShadowActivity.IntentForResult request, Activity page) {
        // The page must have finished before its result is passed on.
        assertTrue(page.isFinishing());
        shadowOf(selector).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.netease_mpay__content);
    }

    private static WebViewClient client(Activity page) {
        return shadowOf(webView(page)).getWebViewClient();
    }

    private static String lastUrl(Activity page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    /** The loading page finished: 33 ms later the page loads its next URL. */
    private static void loadingFinished(Activity page) {
        client(page).onPageFinished(webView(page), LOADING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
    }

    private static String fetch(String url) throws Exception {
        // A real HTTP GET to the server, with the body read as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The expected payments URL up to its fixed parameters; tests check what is appended after it.
     */
    private String paymentsUrl(String orderId, String channel) {
        return server.baseUrl() + "/games/" + GAME + "/orders/" + orderId + "/payments?id=" + uid + "&token=" + token
                + "&pay_method=" + channel + "&no_commit=1&cv=a0.9.6";
    }

    @Test
    public void selectorShowsTheConfiguredTilesRefreshesAnExpiredConfigAndCancelReportsToTheGame() {
        // Only paymentwall is on, and the config is expired.
        storeChannels(true, false, 0L);
        Activity selector = checkOrder("o-select");
        // One tile: the selector uses the saved config for its tiles.
        assertEquals(1, tiles(selector).getAdapter().getCount());
        AccountStore.ServerConfig refreshed = new AccountStore(app).getServerConfig();
        // The saved config is still replaced with a fresh one that has both channels on and a
        // future expiry.
        assertTrue(refreshed.paymentwallEnabled && refreshed.skrillEnabled && refreshed.expireTime > new Date().getTime());

        ShadowActivity.IntentForResult request = tap(selector, "paymentwall");
        // Paymentwall uses request code 2 and passes the order id in extra "8".
        assertEquals(2, request.requestCode);
        assertEquals("paymentwall", request.intent.getStringExtra("method"));
        assertEquals("o-select", request.intent.getStringExtra("8"));

        selector.onBackPressed();
        // Back asks before leaving; the positive button continues the payment.
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive).performClick(); // continue
        assertFalse(selector.isFinishing());
        shadowOf(selector).clickMenuItem(android.R.id.home); // home asks the same
        // The negative button leaves the selector.
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_negative).performClick(); // return
        idle();
        assertTrue(selector.isFinishing());
        assertTrue(engineCalls().contains("onOrderCheckDone(3)")); // onFinish(4): cancelled
    }

    @Test
    public void paymentwallLoadsThePaymentsPageAndSuccessReachesTheGame() throws Exception {
        storeChannels(true, true, Long.MAX_VALUE);
        Activity selector = checkOrder("o-paid");
        // Both channels on and not expired, so both tiles show.
        assertEquals(2, tiles(selector).getAdapter().getCount());
        ShadowActivity.IntentForResult request = tap(selector, "paymentwall");
        Activity page = open(request);
        assertEquals(LOADING, lastUrl(page));

        loadingFinished(page);
        String url = lastUrl(page);
        // The URL is the payments URL for paymentwall plus the currency and a language.
        assertTrue(url, url.startsWith(paymentsUrl("o-paid", "paymentwall") + "&currency=USD&lang="));
        assertTrue(fetch(url).contains("Order o-paid")); // the stand-in took the user's token

        // pay/success is taken by the page and ends it with RESULT_FIRST_USER, which reaches the
        // game as onOrderCheckDone(2).
        assertTrue(client(page).shouldOverrideUrlLoading(webView(page), "mpayjs://pay/success"));
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(page).getResultCode());
        deliver(selector, request, page);
        assertTrue(selector.isFinishing());
        assertTrue(engineCalls().contains("onOrderCheckDone(2)"));
    }

    @Test
    public void commandsFinishThePageWithTheirOrderStatusOrAreHandledOnIt() {
        storeChannels(true, true, Long.MAX_VALUE);
        // stats, redirect (its handler does nothing) and go back are taken without loading or finishing
        Activity nav = open(tap(checkOrder("o-nav"), "paymentwall"));
        for (String command : new String[] {"mpayjs://stats/ecard_recharge_input", "mpayjs://redirect/to?url=x",
                "mpayjs://redirect/to?url=100%", "mpayjs://nav/go_back?enable=false"}) {
            assertTrue(command, client(nav).shouldOverrideUrlLoading(webView(nav), command));
        }
        // None of the commands loaded a URL.
        assertEquals(LOADING, lastUrl(nav));
        // Counts dialogs shown so far, so the check below detects any new one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        nav.onBackPressed(); // back is off: no exit dialog, the page stays
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(nav.isFinishing());

        String[][] cases = {
                {"mpayjs://pay/failure?redirect=2", "onOrderCheckDone(3)"}, // onFinish(1)
                {"mpayjs://pay/unknown?redirect=2", "onOrderCheckDone(1)"}, // onFinish(2)
                {"mpayjs://errors/error_id_token", "onOrderCheckDone(3)"}, // onFinish(3), the token is dropped
        };
        for (String[] c : cases) {
            ShadowLog.clear();
            // A separate order id for each case, taken from the command's hash.
            Activity selector = checkOrder("o-" + c[0].hashCode());
            ShadowActivity.IntentForResult request = tap(selector, "paymentwall");
            Activity page = open(request);
            client(page).shouldOverrideUrlLoading(webView(page), c[0]);
            deliver(selector, request, page);
            assertTrue(c[0], engineCalls().contains(c[1]));
        }
        AccountStore.AccountEntry entry = (AccountStore.AccountEntry) new AccountStore(app).getEntriesByType(1).get(0);
        // The error_id_token case removed the kept entry's token.
        assertEquals(null, entry.token);
    }

    @Test
    public void checkingAnOrderLoggedOutEndsThePayment() {
        storeChannels(true, true, Long.MAX_VALUE);
        // Logged out, so the page has no token.
        NtUniSdkWrapper.ntLogout(0);
        idle();
        Activity selector = checkOrder("o-out");
        ShadowActivity.IntentForResult request = tap(selector, "paymentwall");
        deliver(selector, request, open(request)); // no token: the page ends before loading
        // lastEngineCall gives the newest call, the one this payment caused.
        assertEquals("onOrderCheckDone(1)", DinoLauncher.lastEngineCall()); // onFinish(2)
    }

    @Test
    public void exitDialogReturnsWithTheOrderStatusTheServerReports() throws Exception {
        storeChannels(true, true, Long.MAX_VALUE);
        Activity selector = checkOrder("o-exit");
        ShadowActivity.IntentForResult request = tap(selector, "paymentwall");
        Activity page = open(request);
        loadingFinished(page);
        fetch(lastUrl(page)); // the order exists on the server
        // The page is marked as started on the payments URL, which later lets back open the exit
        // dialog.
        client(page).onPageStarted(webView(page), lastUrl(page), null);
        // The server now reports the order as paid.
        PaidOrders.markPaid(server, "o-exit");

        page.onBackPressed(); // nothing to go back to: the exit dialog, while the status is fetched
        // The page's PaymentWebPage is read from its "page" field.
        PaymentWebPage payment = ReflectionHelpers.getField(page, "page");
        // Waits up to 100 × 50 ms = 5 s while orderStatus still holds its unset value -100, since
        // the status arrives from the server off the main thread.
        for (int i = 0; i < 100 && payment.orderStatus == -100; i++) {
            Thread.sleep(50);
        }
        assertEquals(4, payment.orderStatus);
        // The negative button returns with RESULT_FIRST_USER after the paid status.
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_negative).performClick();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(page).getResultCode());
        deliver(selector, request, page);
        assertTrue(engineCalls().contains("onOrderCheckDone(2)"));
    }

    @Test
    public void skrillLoadsThePageOfTheSessionTheServerIssued() throws Exception {
        storeChannels(false, true, Long.MAX_VALUE);
        Activity selector = checkOrder("o-skrill");
        ShadowActivity.IntentForResult request = tap(selector, "skrill");
        // Skrill uses request code 1, not paymentwall's 2.
        assertEquals(1, request.requestCode);
        Activity page = open(request);
        // The idle lets the session request finish and the page load the session URL.
        idle();
        String url = lastUrl(page);
        // The session id is 32 lowercase hex characters.
        assertTrue(url, url.matches(Pattern.quote(AppConfig.skrillUrl) + "\\?sid=[0-9a-f]{32}"));
        assertTrue(fetch(url).contains("Pay 1.0 USD to merchant@payee.example")); // the order's price and currency

        assertTrue(client(page).shouldOverrideUrlLoading(webView(page), "mpayjs://pay/success"));
        deliver(selector, request, page);
        assertTrue(engineCalls().contains("onOrderCheckDone(2)"));
    }

    @Test
    public void failedSkrillSessionLoadsThePaymentsPageAfterTheLoadingPage() {
        storeChannels(false, true, Long.MAX_VALUE);
        Activity selector = checkOrder("o-nosession");
        // On Wi-Fi the page tries the session request instead of ending for lack of a network.
        DinoLauncher.onWifi();
        // With the server offline the session request fails.
        server.setOffline(true);
        try {
            Activity page = open(tap(selector, "skrill"));
            idle();
            assertEquals(LOADING, lastUrl(page));
            loadingFinished(page);
            // With no session, sid=null is appended to the payments URL.
            assertEquals(paymentsUrl("o-nosession", "skrill") + "&sid=null", lastUrl(page));

            List<Runnable> sessionRequest = new ArrayList<>();
            // Queues the session request without running it, so it ends after the loading page has
            // finished.
            ShadowPausedAsyncTask.overrideExecutor(sessionRequest::add); // answered after the loading page ends
            Activity late = open(tap(checkOrder("o-late"), "skrill"));
            // Later loads report success at once, so the page moves on without waiting.
            shadowOf(webView(late)).performSuccessfulPageLoadClientCallbacks(); // each later load finishes
            loadingFinished(late);
            // The late session answer still gives the payments URL with sid=null.
            sessionRequest.get(0).run();
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            assertEquals(paymentsUrl("o-late", "skrill") + "&sid=null", lastUrl(late));
        } finally {
            // The server goes back online even when an assertion fails, since later tests use it.
            server.setOffline(false);
        }
    }

    @Test
    public void loadErrorsOfferToCheckTheResultOrToAbort() {
        storeChannels(true, true, Long.MAX_VALUE);
        Activity selector = checkOrder("o-error");
        ShadowActivity.IntentForResult request = tap(selector, "paymentwall");
        Activity page = open(request);
        // An order page on the server's host; the page loads such URLs itself.
        String orderPage = server.baseUrl() + "/games/" + GAME + "/orders/o-error.html";
        assertFalse(client(page).shouldOverrideUrlLoading(webView(page), orderPage)); // on the API host
        // A load error on the server's host offers to check the result.
        client(page).onReceivedError(webView(page), WebViewClient.ERROR_CONNECT, "refused", orderPage);
        TextView check = ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive);
        assertEquals(app.getString(R.string.netease_mpay__check_result), check.getText().toString());
        check.performClick();
        // Checking ends the page with result 5, which the game hears as onOrderCheckDone(1).
        assertEquals(5, shadowOf(page).getResultCode());
        deliver(selector, request, page);
        assertTrue(engineCalls().contains("onOrderCheckDone(1)")); // onFinish(2)

        // elsewhere the generic report: abort ends the page without a result
        Activity other = open(tap(checkOrder("o-error2"), "paymentwall"));
        // An error on another host shows the generic report with an abort button.
        client(other).onReceivedError(webView(other), WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://pay.example/");
        TextView abort = ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive);
        assertEquals(app.getString(R.string.netease_mpay__pay_act_abort), abort.getText().toString());
        abort.performClick();
        assertTrue(other.isFinishing());
        // Abort finishes the page with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
