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

    public SessionClearTask(Activity activity, String remoteUrlBase, AccountStore.AccountEntry entry, AccountStore.DevInfo credentials, boolean localOnly) {
        this.credentials = credentials;
        accountManager = new AccountStore(activity);
        this.entry = entry;
        this.useLocalOnly = localOnly;
        this.activity = activity;
        serverClient = new GameApiClient(activity, remoteUrlBase);
    }

    protected ApiResponse.ApiResult doTask(Void... params) {
        if (useLocalOnly) {
            accountManager.consumeEntryToken(entry.b, entry.c);
        } else {
            accountManager.removeEntry(entry.a, entry.b, entry.e, entry.c);
        }
        // Facebook account: clear the cached session token and its preferences file
        if (entry.e == 4) {
            Session session = new Session(activity);
            session.closeAndClearTokenInformation();
            String filename = (String) entry.h.get("10");
            if (filename != null && filename.trim().length() > 0) {
                SharedPreferencesTokenCachingStrategy cache = new SharedPreferencesTokenCachingStrategy(activity, filename);
                cache.clear();
                File file = new File(activity.getFilesDir().getParentFile().getPath() + File.separator + prefsDirName + File.separator + filename + fileSuffix);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        ArrayList<AccountStore.AccountEntry> entries = accountManager.getEntriesByName(entry.b);
        for(AccountStore.AccountEntry e: entries){
            if(e.c != null && !e.c.equals("")){
                return new ApiResponse.ApiResult().withData(null);
            }
        }
        try {
            if (entry.c != null)
            {
                serverClient.logoutUser(credentials.b, credentials.a, entry.c, entry.b);
            }

            return new ApiResponse.ApiResult().withData(null);
        } catch (GameApiClient.ApiException e) {
            return new ApiResponse.ApiResult().withData(e.getErrorMessage());
        }
    }

    protected void onTaskFinished(ApiResponse.ApiResult unused) {
        super.onPostExecute(unused);
        if (entry.e == 5) {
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
