package com.netease.mpay;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Refreshes the stored server config in the background: fetches the game's config and stores it
 * as AccountStore.ServerConfig, which decides the login channels and payment tiles.
 */
class ServerConfigRefreshTask extends AsyncTask<Void, Void, Void> {
    final Activity activity;
    final String gameId;

    ServerConfigRefreshTask(Activity activity, String gameId) {
        this.activity = activity;
        this.gameId = gameId;
    }

    void launch() {
        execute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            GameApiClient.GameConfig gc = new GameApiClient(activity, gameId).fetchGameConfig();
            AccountStore store = new AccountStore(activity);
            AccountStore.ServerConfig sc = store.getServerConfig();
            sc.expireTime = gc.expireTime;
            sc.forumEnabled = gc.forumEnabled;
            sc.forumStatus = gc.forumStatus;
            sc.forumTitle = gc.forumTitle;
            sc.forumUrl = gc.forumUrl;
            sc.loginGuestEnabled = gc.loginGuestEnabled;
            sc.loginFacebookEnabled = gc.loginFacebookEnabled;
            sc.loginGoogleEnabled = gc.loginGoogleEnabled;
            sc.registerMobileEnabled = gc.registerMobileEnabled;
            sc.mobileRegisterUrl = gc.registerMobileUrl;
            sc.registerUrl = gc.registerUrsUrl;
            sc.paymentwallEnabled = gc.paymentwallEnabled;
            sc.skrillEnabled = gc.skrillEnabled;
            store.saveServerConfig(sc);
        } catch (GameApiClient.ApiException e) {
            Logger.log("server config not refreshed: " + e.getErrorMessage());
        }
        return null;
    }
}
