/*
 * Derives the server settings from the environment and region, then routes the game's calls to the
 * login, tool and payment pages or to a background login. The constructor writes the static
 * AppConfig fields, so the most recently built MpayApi decides the URLs every page uses. Page
 * launches put a long id from a callback registry into the extras instead of the callback object.
 * Account lookups build a new AccountStore on the stored activity each time.
 */
package com.netease.mpay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.sharer.ShareContent;
import com.netease.mpay.sharer.ShareDispatcher;
import com.netease.mpay.sharer.SharingCallback;
import com.netease.mpay.widget.CallbackRegistry;

import java.net.URI;
import java.util.Date;

/**
 * The game's entry into login, account management, payment and sharing. Callbacks reach the game
 * on the main looper.
 */
public class MpayApi {

    /**
     * Any region other than US or SA, null included, maps to the Asia host in regionHost.
     */
    public static enum NeteaseMpayGameRegion {
        NeteaseMpayGameRegionAsia, NeteaseMpayGameRegionUS, NeteaseMpayGameRegionSA
    }

    /**
     * Maps ids to authentication callbacks; pageExtras stores the id under "0" so that the page
     * can find its callback.
     */
    static CallbackRegistry sAuthenticationCallbacks = new CallbackRegistry();
    public static CallbackRegistry sBackgroundAuthenticationCallbacks = new CallbackRegistry();

    Activity activity;
    AuthenticationCallback callback;
    final String gameId;
    final MpayConfig config;
    final Handler handler;

    public MpayApi(Activity activity, String gameId, String env, MpayConfig config, NeteaseMpayGameRegion region) {
        this.activity = activity;
        this.gameId = gameId;
        // A null config is replaced by defaults, so config is never null afterwards.
        this.config = config == null ? new MpayConfig() : config;
        // Only this exact string selects the sandbox. Any other env, null included, means
        // production.
        AppConfig.sandbox = "Mpay_Sandbox_Environment".equals(env);
        String url = System.getProperty("mpay.baseUrl");
        if (url == null) {
            url = "https://" + (AppConfig.sandbox ? "sandbox." : "") + regionHost(region) + "/mpay";
        }
        AppConfig.baseUrl = url;
        // Host of the chosen base URL. A malformed mpay.baseUrl makes URI.create throw at this
        // point.
        AppConfig.Server.host = URI.create(url).getHost();
        AppConfig.skrillUrl = System.getProperty("mpay.skrillUrl", "https://www.moneybookers.com/app/payment.pl");
        // Callbacks go through the main looper: init and the game's calls may come from other threads.
        handler = new Handler(Looper.getMainLooper());
        // Refreshes when the cached server config's expireTime, in epoch milliseconds, lies before
        // the current time. The refresh is started with launch(), and its result is not read here.
        if (new AccountStore(activity).getServerConfig().expireTime < new Date().getTime()) {
            new ServerConfigRefreshTask(activity, gameId).launch();
        }
    }

    private static String regionHost(NeteaseMpayGameRegion region) {
        if (region == NeteaseMpayGameRegion.NeteaseMpayGameRegionUS) {
            return "mpay-us.example";
        } else if (region == NeteaseMpayGameRegion.NeteaseMpayGameRegionSA) {
            return "mpay-sa.example";
        }
        return "mpay-asia.example";
    }

    public void setAuthenticationCallback(AuthenticationCallback cb) {
        // Wraps the game's callback so that its calls are posted through the main-looper handler.
        // Until this is called, callback stays null, and that null is what relogin and
        // showUserDialog register.
        callback = new PostingAuthenticationCallback(this, handler, cb);
    }

    /** The current entry when it is logged in, valid and the default one; otherwise null. */
    private AccountStore.AccountEntry currentEntry(AccountStore store) {
        AccountStore.AccountEntry entry = store.getLoggedInEntry();
        // An entry counts only when it exists, is valid and is the default entry; failing any of
        // the three gives null.
        if (entry == null || !entry.valid || !entry.defaultEntry) {
            return null;
        }
        return entry;
    }

    public User getAuthenticatedUser() {
        AccountStore store = new AccountStore(activity);
        AccountStore.AccountEntry entry = currentEntry(store);
        if (entry == null) {
            return null;
        }
        AccountStore.DevInfo devInfo = store.getDevInfo();
        // Combines the device account with the entry's id, token, type and extra.
        return new User(devInfo.account, entry.accountId, entry.token, entry.entryType, entry.extra);
    }

    /**
     * Logs the default entry in again in the background; without one, opens the login page.
     */
    public void authenticateUser(Integer code) {
        AccountStore store = new AccountStore(activity);
        AccountStore.AccountEntry entry = currentEntry(store);
        if (entry == null) {
            // No usable entry, so the full login page opens instead of a background login.
            relogin(callback, code);
            return;
        }
        AccountStore.DevInfo devInfo = store.getDevInfo();
        // Type 4 goes through the Facebook helper with the entry's extra "11"; type 5 uses
        // AsyncLoginTask with RetryLoginCallback. Every other type uses LoginRetryListener. Each
        // callback receives the entry, the device record, the store and the code.
        if (entry.entryType == 4) {
            new FacebookLoginHelper(activity, gameId, entry.accountName, (String) entry.extras.get("11"), false,
                    new LoginResultCallback(this, entry, devInfo, store, code)).startLogin();
        } else if (entry.entryType == 5) {
            new AsyncLoginTask(activity, gameId, entry.accountName, 5, entry.token, false,
                    new RetryLoginCallback(this, entry, devInfo, store, code)).execute();
        } else {
            new AsyncLoginTask(activity, gameId, entry.accountName, entry.entryType, entry.token, false,
                    new LoginRetryListener(this, entry, devInfo, store, code)).execute();
        }
    }

    void relogin(AuthenticationCallback cb, Integer code) {
        startAuthenticationActivty(activity, gameId, config, cb, code);
    }

    public static void startAuthenticationActivty(Activity a, String gameId, MpayConfig config, AuthenticationCallback cb, int code) {
        a.startActivity(MpayLoginActivity.getLaunchIntent(a, "login", pageExtras(cb, gameId, config)));
    }

    public void showUserDialog(Integer code) {
        // Opens the account tool page with the same extras as the login page, registering the
        // wrapped callback.
        activity.startActivity(MpayLoginActivity.getLaunchIntent(activity, "login_tool", pageExtras(callback, gameId, config)));
    }

    /** The extras the login pages read: "0" the registered callback's id, "1" gameId, "2" config. */
    private static Bundle pageExtras(AuthenticationCallback cb, String gameId, MpayConfig config) {
        Bundle extras = new Bundle();
        // Each launch registers the callback again and receives a new id.
        extras.putLong("0", sAuthenticationCallbacks.register(cb));
        extras.putString("1", gameId);
        extras.putSerializable("2", config);
        return extras;
    }

    /** Disables the current entry. The game reports the logout itself, so onLogout is not called. */
    public void logoutAuthenticatedUser() {
        AccountStore store = new AccountStore(activity);
        // This uses getLoggedInEntry directly rather than currentEntry, so an entry that is
        // invalid or not the default is disabled too.
        AccountStore.AccountEntry entry = store.getLoggedInEntry();
        if (entry != null) {
            store.disableEntry(entry.accountName, (String) entry.extras.get("11"), entry.entryType);
        }
    }

    public void pay(String orderId, String uid, String appName, String orderName, String price, String currency,
                    int payStyle, PaymentCallback cb) {
        // The payment callback is wrapped for main-looper delivery and registered with
        // ChannelSelectorActivity's registry; its id travels under "0".
        long id = ChannelSelectorActivity.callbackRegistry.register(new CallbackForwarder(this, handler, cb));
        Bundle extras = new Bundle();
        extras.putLong("0", id);
        extras.putString("1", uid);
        User user = getAuthenticatedUser();
        // With no authenticated user, the token extra is null.
        extras.putString("3", user == null ? null : user.token);
        extras.putString("4", gameId);
        extras.putString("5", appName);
        extras.putString("6", orderName);
        extras.putString("7", price);
        extras.putString("8", orderId);
        extras.putInt("10", payStyle);
        extras.putString("22", currency);
        extras.putSerializable("9", config);
        // The channel selector opens in the action-bar host.
        activity.startActivity(MpayLoginActionBarActivity.getLaunchIntent(activity, "channel_selector", extras));
    }

    public boolean share(ShareContent content, SharingCallback cb, int type, boolean dialogMode) {
        return new ShareDispatcher(activity, cb, dialogMode).share(content, type);
    }
}
