/*
 * Signs an account entry out on a background thread. It first removes the entry from AccountStore,
 * or only uses up its token when localOnly is set, and clears the cached Facebook session data for
 * type-4 entries. It then asks the server to log out, but only when no other stored entry for the
 * same account id still has a token. After the task finishes on the UI thread, a type-5 entry
 * starts GooglePlusConnector, which needs the activity to be a FragmentActivity.
 */
package com.netease.mpay;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;

import java.io.File;
import java.util.ArrayList;

public class SessionClearTask extends AsyncTask<Void, Void, ApiResponse.ApiResult> {
    private Activity activity;
    private AccountStore accountManager;
    private GameApiClient serverClient;
    private final String prefsDirName = "shared_prefs";
    private final String fileSuffix = ".xml";
    private AccountStore.AccountEntry entry;
    private AccountStore.DevInfo credentials;
    private boolean useLocalOnly;

    public SessionClearTask(Activity activity, String gameId, AccountStore.AccountEntry entry, AccountStore.DevInfo credentials, boolean localOnly) {
        this.credentials = credentials;
        accountManager = new AccountStore(activity);
        this.entry = entry;
        this.useLocalOnly = localOnly;
        this.activity = activity;
        serverClient = new GameApiClient(activity, gameId);
    }

    /**
     * Runs from doInBackground. Every path returns a success result: a failed server logout passes
     * its error message to success instead of failing.
     */
    protected ApiResponse.ApiResult doTask(Void... params) {
        if (useLocalOnly) {
            accountManager.consumeEntryToken(entry.accountId, entry.token);
        } else {
            accountManager.removeEntry(entry.accountName, entry.accountId, entry.entryType, entry.token);
        }
        // Facebook account: clear the cached session token and its preferences file
        if (entry.entryType == 4) {
            Session session = new Session(activity);
            session.closeAndClearTokenInformation();
            // Extras key "10" holds the name of the SharedPreferences cache used for this session;
            // without it only the session itself is cleared.
            String filename = (String) entry.extras.get("10");
            if (filename != null && filename.trim().length() > 0) {
                SharedPreferencesTokenCachingStrategy cache = new SharedPreferencesTokenCachingStrategy(activity, filename);
                cache.clear();
                // The file is the standard SharedPreferences location, shared_prefs/<name>.xml in
                // the app data directory that is the parent of getFilesDir; it is deleted after
                // clear() so no empty file stays behind.
                File file = new File(activity.getFilesDir().getParentFile().getPath() + File.separator + prefsDirName + File.separator + filename + fileSuffix);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        // Another entry for the same account id that still has a token means the account is still
        // in use locally, so the server session is kept.
        ArrayList<AccountStore.AccountEntry> entries = accountManager.getEntriesByAccountId(entry.accountId);
        for(AccountStore.AccountEntry e: entries){
            if(e.token != null && !e.token.equals("")){
                return new ApiResponse.ApiResult().success(null);
            }
        }
        try {
            // Without a token there is nothing to log out on the server, so the task just reports
            // success.
            if (entry.token != null)
            {
                serverClient.logoutUser(credentials.account, credentials.rawData, entry.token, entry.accountId);
            }

            return new ApiResponse.ApiResult().success(null);
        } catch (GameApiClient.ApiException e) {
            return new ApiResponse.ApiResult().success(e.getErrorMessage());
        }
    }

    /**
     * Runs on the UI thread through onPostExecute; the cast throws if the activity is not a
     * FragmentActivity.
     */
    protected void onTaskFinished(ApiResponse.ApiResult unused) {
        super.onPostExecute(unused);
        if (entry.entryType == 5) {
            new GooglePlusConnector((FragmentActivity)activity).execute(new Void[0]);
        }
    }

    @Override
    protected ApiResponse.ApiResult doInBackground(Void... params) {
        return doTask(params);
    }

    @Override
    protected void onPostExecute(ApiResponse.ApiResult result) {
        onTaskFinished(result);
    }
}
