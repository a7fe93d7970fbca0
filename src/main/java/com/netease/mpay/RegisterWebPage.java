/*
 * Shows a registration web page after making sure the device is registered with the game API.
 * initWebView reads the game id, register URL and options from the intent and loads a bundled
 * loading page; when it finishes at stage 1, the client runs LoginAsyncTask, which uses stored
 * device info or registers the device in the background. On success LoadRegisterUrlRunnable moves
 * to stage 2 and loads the register URL with the device account; on failure a retry or cancel
 * dialog appears. Navigations are checked for an OAuth result, which is saved to the account store
 * and returned to the caller with result code 0.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mpay.widget.ByteUtils;
import com.netease.mpay.widget.ContentResizer;
import com.netease.mpay.widget.DeviceUtils;
import com.netease.mpay.widget.DialogHelper;
import com.netease.mpay.widget.R;

public class RegisterWebPage extends BaseLoginPage {
    private Resources resources;
    String gameId;
    private MpayConfig config;
    private AccountStore store;
    private DialogHelper dialog;

    private Boolean showWelcome;
    /**
     * Package-visible because LoadRegisterUrlRunnable loads the register URL into it.
     */
    WebView webView;
    /**
     * Base registration URL from the intent; the device query is appended to it in
     * LoadRegisterUrlRunnable.
     */
    String registerUrl;

    /**
     * Watches every navigation for an OAuth result and starts the device login after the loading
     * page.
     */
    class RegisterWebViewClient extends WebViewClient {
        final RegisterWebPage page = RegisterWebPage.this;
        /**
         * Parses OAuth redirect URLs into login results.
         */
        private WebCommandHandler router;
        /**
         * 1 before the register URL is loaded, 2 once LoadRegisterUrlRunnable loads it.
         */
        int stage;
        private boolean historyCleared;

        public RegisterWebViewClient() {
            router = new WebCommandHandler(activity);
            stage = 1;
            historyCleared = false;
        }

        /**
         * Ignores a null or logged-out result. Otherwise it saves the account entry, may show a
         * welcome, and returns result code 0 with the device account under key "0" and the user
         * id, token, bind id and display name under keys "1", "2", "3" and "6".
         */
        private void finishWithCredentials(WebCommandHandler.LoginResult loginResult) {
            if (loginResult == null || !loginResult.loggedIn) {
                return;
            }
            store.saveEntry(loginResult.userId, loginResult.displayName, loginResult.token, loginResult.loginType, loginResult.bindUserId, true, true);

            // showWelcome comes from a primitive boolean extra in initWebView, so it is never null
            // here.
            if (showWelcome) {
                LoginPage.showWelcome(activity, loginResult.displayName, loginResult.loginType);
            }
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            // Device info was stored by the login task before the register page was loaded.
            bundle.putString("0", store.getDevInfo().account);
            bundle.putString("1", loginResult.userId);
            bundle.putString("2", loginResult.token);
            bundle.putString("3", loginResult.bindUserId);
            bundle.putString("6", loginResult.displayName);
            data.putExtras(bundle);

            activity.setResult(0, data);
            activity.finish();
        }

        private boolean handleRedirect(WebView view, String url) {
            // A non-null result means the URL carried a finished login, which ends the activity
            // and stops the load.
            WebCommandHandler.LoginResult result = router.parseOauthResult(url);

            if (null != result) {
                finishWithCredentials(result);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (activity.isFinishing()) {
                return;
            }
            // Clearing history on the first stage-2 page means goBackOrFinish finishes instead of
            // returning to the loading page.
            if ((stage == 2) && (!historyCleared)) {
                view.clearHistory();
                historyCleared = true;
            }
            // Any page that finishes while stage is not 2, such as the loading page, starts a
            // login task; stage 2 is set before the register URL loads, so later pages do not
            // start more.
            if (stage != 2) {
                new LoginAsyncTask().execute();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (activity.isFinishing()) {
                return;
            }
            // A parsed redirect ends the activity, so the started load is stopped.
            if (handleRedirect(view, url)) {
                view.stopLoading();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (activity.isFinishing()) {
                return;
            }
            WebErrorReporter.report(activity, view, errorCode, description,
                    failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log("handle relocation: " + url);
            if (activity.isFinishing()) {
                // While finishing, false lets the WebView handle the URL without parsing it.
                return false;
            }
            return handleRedirect(view, url);
        }

        /**
         * Gets the device account off the UI thread, then loads the register page or shows a retry
         * dialog.
         */
        class LoginAsyncTask extends AsyncTask<Integer, Void, ApiResponse.ApiResult> {
            final RegisterWebViewClient client = RegisterWebViewClient.this;
            /**
             * Device info cached by fetchDevInfo for this task instance.
             */
            AccountStore.DevInfo devInfo;

            /**
             * A finishing activity yields an empty failure. Stored info with rawData and account
             * returns the account as success data; otherwise the device is fetched or registered.
             * An ApiException of kind 2 also clears stored device info and entry tokens before the
             * failure is returned.
             */
            protected ApiResponse.ApiResult runLogin(Integer... ints) {
                if (activity.isFinishing()) {
                    return new ApiResponse.ApiResult().failure("");
                }
                AccountStore.DevInfo info = store.getDevInfo();
                if ((info == null) || (info.rawData == null)
                        || (info.account == null)) {
                    try {
                        return fetchDevInfo();
                    } catch (GameApiClient.ApiException e) {
                        if (e.isKind2()) {
                            store.clearDevInfo();
                            store.clearEntryTokens();
                        }
                        return new ApiResponse.ApiResult().failure(e
                                .getErrorMessage());
                    }
                } else {
                    return new ApiResponse.ApiResult().success(info.account);
                }

            }

            /**
             * With complete cached info it only saves again when the name is null, passing the
             * telephony device id or "". Otherwise it registers the device and saves the returned
             * id, key and URS id with the IMEI. Either way it rereads the store and returns its
             * account.
             */
            private ApiResponse.ApiResult fetchDevInfo() throws GameApiClient.ApiException {
                if (devInfo != null && devInfo.rawData != null
                        && devInfo.account != null) {
                    if (devInfo.name == null) {
                        TelephonyManager telephonyManager = (TelephonyManager) activity
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        store.saveDevInfo(devInfo.account,
                                devInfo.rawData, devInfo.token,
                                telephonyManager != null && telephonyManager.getDeviceId() != null ? telephonyManager.getDeviceId() : "");
                    }
                } else {
                    String imei = "";
                    GameApiClient client = new GameApiClient(activity, gameId);
                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) activity
                            .getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(metrics);

                    String resolution = "";
                    // Short side comes first, so 1080x1920 and 1920x1080 both give "1080x1920".
                    if (metrics.widthPixels < metrics.heightPixels) {
                        resolution = metrics.widthPixels + "x"
                                + metrics.heightPixels;
                    } else {
                        resolution = metrics.heightPixels + "x"
                                + metrics.widthPixels;
                    }

                    PackageInfo packageInfo = null;
                    PackageManager packageManager = activity
                            .getPackageManager();
                    // Stays -1 when the package lookup fails.
                    int clientVersionCode = -1;

                    try {
                        packageInfo = packageManager.getPackageInfo(activity
                                .getPackageName(), 0);
                        clientVersionCode = packageInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e1) {
                    }

                    TelephonyManager telephonyManager = (TelephonyManager) activity
                            .getSystemService(Context.TELEPHONY_SERVICE);

                    // IMEI stays "" without a telephony service or device id.
                    if (telephonyManager != null
                            && telephonyManager.getDeviceId() != null) {
                        imei = telephonyManager.getDeviceId();
                    }

                    // The serial is encoded with ByteUtils before sending; a failure here throws
                    // to runLogin.
                    GameApiClient.DeviceInfo info = client.registerDevice(
                            clientVersionCode,
                            ByteUtils.encode(DeviceUtils.getSerial(activity)),
                            Build.MODEL, Build.VERSION.SDK_INT, resolution, imei);

                    store.saveDevInfo(info.id, info.key, info.ursDeviceId, imei);
                }
                devInfo = store.getDevInfo();
                return new ApiResponse.ApiResult().success(devInfo.account);
            }

            /**
             * Success posts the register URL load 33 ms later; failure shows the message with a
             * refresh button that starts a new task and a cancel button that finishes the
             * activity.
             */
            protected void showLoginResult(ApiResponse.ApiResult result) {
                if (activity.isFinishing()) {
                    return;
                }
                if (result.success) {
                    new Handler().postDelayed(new LoadRegisterUrlRunnable(this, result), 33);
                } else {
                    dialog.showAlertWithButtons(
                            result.message,
                            resources
                                    .getString(R.string.netease_mpay__login_login_failed_login_act_refresh),
                            new RetryLoginListener(this),
                            resources
                                    .getString(R.string.netease_mpay__login_login_failed_login_act_cancel),
                            new CancelLoginListener(this), false);
                }
            }

            @Override
            protected ApiResponse.ApiResult doInBackground(Integer... params) {
                // Runs on the AsyncTask worker thread; the result is handed to onPostExecute on
                // the UI thread.
                return runLogin(params);
            }

            @Override
            protected void onPostExecute(ApiResponse.ApiResult result) {
                showLoginResult(result);
            }
        }
    }

    /**
     * showWelcome defaults to true; the keys here differ from those the payment page reads. The
     * bundled loading page is loaded first so its onPageFinished starts the login task.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        Intent intent = activity.getIntent();
        showWelcome = intent.getBooleanExtra("13", true);
        gameId = intent.getStringExtra("1");
        config = (MpayConfig) intent.getSerializableExtra("2");
        if (config != null) {
            OrientationHelper.setScreenOrientation(activity, config.mScreenOrientation);
        }
        registerUrl = intent.getStringExtra("12");
        webView = (WebView) activity.findViewById(R.id.netease_mpay__login_web_page);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new RegisterWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("file:///android_asset/netease_mpay/loading.html");
    }

    private void setTitle() {
        super.setTitle(resources.getString(R.string.netease_mpay__login_registration_title));
    }

    public RegisterWebPage(FragmentActivity activity) {
        super(activity);
    }

    /**
     * With no WebView history, the activity finishes with result code 2.
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.setResult(2);
            activity.finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Home always finishes with code 2, while back first steps through WebView history.
            activity.setResult(2);
            activity.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before initWebView looks up the WebView, and store and dialog
        // before its callbacks can use them.
        activity.setContentView(R.layout.netease_mpay__login_web_page);
        ContentResizer.attach(activity);
        resources = activity.getResources();
        store = new AccountStore(activity);
        dialog = new DialogHelper(activity);
        setTitle();
        initWebView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The current page is replaced with a blank one before the activity is destroyed.
            webView.loadUrl("about:blank");
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed and handled by goBackOrFinish.
        goBackOrFinish();
        return true;
    }
}
