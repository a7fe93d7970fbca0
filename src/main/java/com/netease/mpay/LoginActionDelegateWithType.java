/*
 * Handles a login action launched by an intent. onCreate looks up a background callback in
 * MpayApi's table by the long extra "0", takes gameId from "1" and an MpayConfig from "2", then
 * dispatches on the action string. Only "2" launches the action-bar login activity; any other
 * action, including null, cancels and finishes. That activity's result returns through
 * onActivityResult, which reports to the callback and finishes.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.netease.mpay.widget.R;

public class LoginActionDelegateWithType extends BaseLoginPage {
    /**
     * The action string given at construction; handleAction acts only on "2".
     */
    private String action;

    private BackgroundAuthenticationCallback callback;
    private String gameId;
    private MpayConfig config;
    private Resources resources;

    public LoginActionDelegateWithType(FragmentActivity activity, String action) {
        super(activity);
        this.action = action;
    }

    private void handleAction(String action) {
        if (action == null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else if (action.equals("2")) {
            launchActionBar();
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    /**
     * Puts gameId, the stored server config's registerUrl, the config and false into a bundle
     * under keys "1", "12", "2" and "13". It starts the action-bar activity with request code 2,
     * which is the code onActivityResult checks, and passes the config's custom action-bar class,
     * or null when there is no config.
     */
    @Deprecated
    private void launchActionBar() {
        AccountStore accountStore = new AccountStore(activity);
        AccountStore.ServerConfig serverConfig = accountStore.getServerConfig();

        Bundle bundle = new Bundle();
        bundle.putString("1", gameId);
        bundle.putString("12", serverConfig.registerUrl);
        bundle.putSerializable("2", config);
        bundle.putBoolean("13", false);

        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(activity, "3", bundle,
                config == null ? null : config.mCustomActionBarActivityClass);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            if (resultCode != Activity.RESULT_CANCELED || data == null) {
                if (callback != null) {
                    callback.onLoginFail(resources.getString(R.string.netease_mpay__login_oauth_weibo_login_failed));
                } else if (callback != null && requestCode == 2) {
                    callback.onLoginFail(resources.getString(R.string.netease_mpay__login_urs_regist_failed));
                }
                activity.setResult(resultCode);
                activity.finish();
            } else {
                // Reads the user fields from the result intent by key; loginType defaults to 1
                // when extra "5" is absent.
                String userId = data.getStringExtra("0");
                String displayUsername = data.getStringExtra("1");
                String token = data.getStringExtra("2");
                String bindMpayId = data.getStringExtra("3");
                String deviceId = data.getStringExtra("6");
                int loginType = data.getIntExtra("5", 1);
                if (callback != null) {
                    callback.onLoginSuccess(new UserExt(userId, displayUsername, token, loginType, bindMpayId, deviceId));
                }
                activity.setResult(resultCode);
                activity.finish();
            }
        }
        activity.setResult(resultCode);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = activity.getIntent();
        long key = intent.getLongExtra("0", -1);
        if (key == -1) {
            // A missing "0" extra leaves callback null, which cancels the activity below.
            callback = null;
        } else {
            callback = (BackgroundAuthenticationCallback) MpayApi.sBackgroundAuthenticationCallbacks.get(key);
        }
        gameId = intent.getStringExtra("1");

        // Both a callback and a gameId are required. Without either, the activity cancels before
        // any config is read.
        if (callback == null || gameId == null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }
        config = (MpayConfig) intent.getSerializableExtra("2");
        // A missing config extra is replaced by a default MpayConfig.
        if (config == null) {
            config = new MpayConfig();
        }
        resources = activity.getResources();
        handleAction(this.action);
    }
}
