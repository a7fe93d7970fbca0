/*
 * Lets the logged-in account bind one of two external sign-ins, with each button launching a login
 * activity for a result. onCreate sets the theme and layout. initViews reads the config, game id,
 * logged-in entry, login type and callback from the launch intent and decides which buttons show.
 * setupListeners then attaches the click handlers. onActivityResult handles only request codes 4
 * and 5, the codes the buttons use: it finishes on success or cancel and otherwise shows an error
 * message.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.widget.ActivityInspector;
import com.netease.mpay.widget.DeviceUtils;
import com.netease.mpay.widget.R;

public class AccountBindFragment extends BaseLoginPage {
    private View facebookButton;
    private View googleButton;
    private ImageView backButton;
    private AccountStore accountStore;
    private AccountStore.AccountEntry loginInfo;
    private MpayConfig config;
    private ActivityInspector.FailReasonView failTips;
    private Resources resources;
    private String gameId;
    AuthenticationCallback authCallback;
    /**
     * Read from intent extra "11" in initViews, and -1 when absent. The value 2 requires a
     * registered callback, hides the back button and notifies the callback on back.
     */
    int loginType = -1;

    public AccountBindFragment(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the codes the two bind listeners pass to startActivityForResult (4 and 5) are
        // handled; any other code is left to the base call above.
        if (requestCode != 4 && requestCode != 5) {
            return;
        }
        switch (resultCode) {
            case 0: {
                // Result 0 passes the child's data through to the caller, and the screen closes.
                activity.setResult(0, data);
                activity.finish();
                break;
            }
            case 1: {
                // The callback is null when intent extra "0" was absent or had no registered
                // entry, hence the check.
                if (null != authCallback) {
                    authCallback.onDialogFinish();
                }
                activity.setResult(resultCode);
                activity.finish();
                break;
            }

            case 6:
            case 8:
            case 7:
            case 5: {
                // Codes 5 to 8 keep the screen open and only report the child's outcome.
                String error = data.getStringExtra("7");
                boolean initFailure = data.getBooleanExtra("8", false);

                // When the child reports an init failure through boolean extra "8", every click
                // handler is replaced by a fresh one.
                if (initFailure) {
                    setupListeners();
                }

                if (null != error) {
                    // The message stays for 2000 ms, the same duration the bind listeners use for
                    // the offline message.
                    failTips.show(error, 2000);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    private void initViews() {
        accountStore = new AccountStore(activity);
        backButton = (ImageView) activity.findViewById(R.id.netease_mpay__login_back);

        facebookButton = activity.findViewById(R.id.netease_mpay__login_facebook_bind);
        googleButton = activity.findViewById(R.id.netease_mpay__login_google_bind);

        resources = activity.getResources();
        failTips = new ActivityInspector.FailReasonView(
                (TextView) activity.findViewById(R.id.netease_mpay__login_fail_reason),
                activity.findViewById(R.id.netease_mpay__login_logo));
        // Extras are read after setContentView, so the views found above already exist; config is
        // kept to pass on to the child login activity.
        Intent intent = activity.getIntent();
        this.config = (MpayConfig) intent.getSerializableExtra("2");
        if (null != config) {
            OrientationHelper.setScreenOrientation(activity, config.mScreenOrientation);
        }
        gameId = intent.getStringExtra("1");
        // The logged-in entry supplies the account name and id that both bind listeners put into
        // the child's extras.
        loginInfo = accountStore.getLoggedInEntry();
        loginType = intent.getIntExtra("11", -1);

        // Each button shows only when the helper approves it from both the client login options
        // and the locally stored server config.
        AccountStore.ServerConfig sc = accountStore.getServerConfig();
        if (OrientationHelper.isFacebookEnabled(this.config.mLoginOptions, sc)) {
            facebookButton.setVisibility(View.VISIBLE);
        } else {
            facebookButton.setVisibility(View.GONE);
        }

        if (OrientationHelper.isGoogleEnabled(this.config.mLoginOptions, sc)) {
            googleButton.setVisibility(View.VISIBLE);
        } else {
            googleButton.setVisibility(View.GONE);
        }

        // -1 means no callback id was passed; otherwise the id looks up the callback in MpayApi's
        // static map.
        long callbackId = intent.getLongExtra("0", -1);
        if (callbackId == -1) {
            authCallback = null;
        } else {
            authCallback = (AuthenticationCallback) MpayApi.sAuthenticationCallbacks.get(callbackId);
        }

        // With login type 2 a callback is required, so without one the screen closes as cancelled;
        // setupListeners then returns early because the activity is finishing.
        if ((loginType == 2) && authCallback == null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    private void setupListeners() {
        // Skips wiring when initViews has already finished the activity.
        if (isFinishing()) {
            return;
        }
        backButton.setOnClickListener(new CancelLoginClickListener(this));

        if (loginType == 2) {
            backButton.setVisibility(View.GONE);
        }

        // Cancel sets result 1 without notifying the callback, unlike result 1 coming back from a
        // child activity.
        activity.findViewById(R.id.netease_mpay__login_cancel_login).setOnClickListener(
                new CancelBindClickListener());

        facebookButton.setOnClickListener(new FacebookBindListener());
        googleButton.setOnClickListener(new GoogleBindListener());

    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme goes in before super.onCreate and setContentView so the layout inflates with
        // it. The layout must exist before initViews looks up views, and initViews must run before
        // setupListeners, which uses the button fields and loginType.
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__login_bind_urs_login);
        initViews();
        setupListeners();
    }

    @Override
    public boolean onBackPressed() {
        // Result 2 is set first so it is already in place if the base handling closes the screen.
        activity.setResult(2);
        if (loginType == 2 && authCallback != null) {
            authCallback.onDialogFinish();
        }
        return super.onBackPressed();
    }

    private class CancelBindClickListener extends ActivityInspector.SafeClickListener {
        @Override
        protected void onSafeClick(View v) {
            activity.setResult(1);
            activity.finish();
        }
    }

    private class FacebookBindListener extends ActivityInspector.SafeClickListener {
        @Override
        protected void onSafeClick(View v) {
            Logger.log("on Facebook binding");
            // Without a connection no child activity starts; only the error message shows.
            if (!DeviceUtils.isNetworkAvailable(activity)) {
                String errMsg = resources
                        .getString(R.string.netease_mpay__login_network_err_server_read);
                failTips.show(errMsg, 2000);
                return;
            }

            // The child gets the game id, flag "5" set true, the logged-in account name and id,
            // and the config; request code 4 routes its result back through onActivityResult.
            Bundle extras = new Bundle();
            extras.putString("1", gameId);
            extras.putBoolean("5", true);
            extras.putString("6", loginInfo.accountName);
            extras.putString("7", loginInfo.accountId);
            extras.putSerializable("2", config);

            Intent binder =
                    MpayLoginActivity.getLaunchIntent(activity, "facebook_login",
                            extras);
            activity.startActivityForResult(binder, 4);
        }
    }

    private class GoogleBindListener extends ActivityInspector.SafeClickListener {
        @Override
        protected void onSafeClick(View v) {
            Logger.log("on Google binding");
            if (!DeviceUtils.isNetworkAvailable(activity)) {
                String errMsg = resources
                        .getString(R.string.netease_mpay__login_network_err_server_read);
                failTips.show(errMsg, 2000);
                return;
            }

            // Same extras as the other bind listener; only the launch name and request code 5
            // differ.
            Bundle extras = new Bundle();
            extras.putString("1", gameId);
            extras.putBoolean("5", true);
            extras.putString("6", loginInfo.accountName);
            extras.putString("7", loginInfo.accountId);
            extras.putSerializable("2", config);

            Intent binder =
                    MpayLoginActivity.getLaunchIntent(activity, "google_login",
                            extras);
            activity.startActivityForResult(binder, 5);
        }
    }


}
