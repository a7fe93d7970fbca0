/*
 * Drives the account-and-password login screen. onCreate creates the account store and reads the
 * server config, findViews reads views and launch extras, and bindListeners wires the separate
 * listener classes, which reach back into this page's package-visible fields. Behaviour splits on
 * launch extra "8": type "1" reports through an AuthenticationCallback looked up by id, and other
 * types return results to the calling activity. A saved account with a stored token gets a random
 * placeholder password, and isPasswordAutoFilled tells the login task whether the field still
 * holds it. Web flows for registration come back through onActivityResult.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.widget.ActivityInspector;
import com.netease.mpay.widget.ActivityInspector.FailReasonView;
import com.netease.mpay.widget.ActivityInspector.SafeClickListener;
import com.netease.mpay.widget.ByteUtils;
import com.netease.mpay.widget.DialogHelper.AlertDialogFragment;
import com.netease.mpay.widget.DropdownUtil;
import com.netease.mpay.widget.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class UrsLoginPage extends BaseLoginPage {

    /**
     * Hidden on every account edit and on every dropdown pick.
     */
    ListView ursListView;
    EditText passwordInput;
    AutoCompleteTextView ursInput;
    ImageView ursClearButton;
    ImageView passwordClearButton;
    private Button loginButton;
    private LinearLayout regUrsLayout;
    private LinearLayout regPhoneLayout;
    private LinearLayout forgetPasswordLayout;
    private ImageView backButton;
    AlertDialogFragment progressDialog;
    /**
     * Watcher returned by DropdownUtil.attachDropdown, kept so onConfigurationChanged can detach
     * it and reattach it as dropdown support changes.
     */
    private TextWatcher dropdownWatcher;

    /**
     * Random hex placeholder put in the password field for a saved account with a token, or null
     * when none was filled; compared with the current text to detect auto-fill.
     */
    String autoFilledPassword;
    private AccountStore.ServerConfig loginConfig;
    private String savedUrs;
    String gameId;
    /**
     * Stored type-1 entries, searched case-insensitively by findAccountEntry and listed by
     * setupDropdown; LoginTaskListener reloads them after a failed login that clears the session.
     */
    ArrayList<AccountStore.AccountEntry> accountEntries;

    FailReasonView failTipView;
    AccountStore accountManager;
    Resources resources;
    MpayConfig config;
    /**
     * Set by PasswordTextWatcher once the text departs from the placeholder; cleared only by
     * autoFillPassword when it fills a new placeholder.
     */
    boolean passwordChanged = false;

    private AsyncLoginTask.LoginCallback loginCallback = new LoginTaskListener(this);

    /**
     * Launch extra "8": "1" sends results to authCallback, any other value sends them through
     * setResult on the activity.
     */
    String loginType;
    AuthenticationCallback authCallback;

    public UrsLoginPage(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Takes the start time from the elapsed-realtime clock, the same clock DropdownDismissTimer
     * measures against, and creates a timer bounded by delayMillis.
     */
    private void scheduleDropdownDismiss(long delayMillis) {
        final long startTime = SystemClock.elapsedRealtime();
        new DropdownDismissTimer(this, startTime, delayMillis);
    }

    /**
     * The clear button is shown only when the field is focused and non-empty: focused with "abc"
     * shows it, while an unfocused field with "abc" or a focused empty field hides it.
     */
    void updateClearVisibility(EditText which, ImageView clearButton) {
        final String value = which.getText().toString();
        if (!value.equals("") && which.isFocused()) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Puts selectedAccount in the URS field, where null means clear it. The password is reset and
     * refilled only for a new account or an empty field, so a typed password survives reselecting
     * the same account. delayDropdown=true starts the 700 ms dismiss timer after the text change.
     */
    void fillAccount(String selectedAccount, boolean newAccount, boolean delayDropdown) {
        if (selectedAccount == null) {
            ursInput.setText("");
        } else {
            final String currentUrs = ursInput.getText().toString();
            // Skips setText when the text already matches, so UrsTextWatcher does not run again
            // for the same account.
            if (!currentUrs.equals(selectedAccount)) {
                ursInput.setText(selectedAccount);
            }
        }
        final String currentPassword = passwordInput.getText().toString();
        // newAccount forces a reset, and otherwise only an empty password is refilled; clearing
        // first matters because autoFillPassword fills only an empty field.
        if (newAccount || currentPassword.equals("")) {
            passwordInput.setText("");
            autoFillPassword();
        }
        updateUrsClearVisibility();
        if (delayDropdown) {
            showDropdownDelayed();
        }
    }

    /**
     * Handles the web flow started by openAccountUrl (request code 1) for login type "1". Result 0
     * with data builds a User from extras "0" to "3" and login type "5" (default 1) for the
     * callback, and result 1 tells the callback the dialog finished; both then finish with the
     * same code. Result 0 without data and other codes leave the page open.
     */
    private void handleUrsLoginResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 0) {
                if (data != null) {
                    String deviceId = data.getStringExtra("0");
                    String userId = data.getStringExtra("1");
                    String token = data.getStringExtra("2");
                    String bindUserId = data.getStringExtra("3");
                    int loginType = data.getIntExtra("5", 1);
                    if(this.authCallback!=null){
                        authCallback.onLoginSuccess(new User(deviceId, userId, token, loginType, bindUserId));
                    }
                    activity.setResult(resultCode);
                    activity.finish();
                }
            } else if (resultCode == 1) {
                authCallback.onDialogFinish();
                activity.setResult(resultCode);
                activity.finish();

            }
        }
    }

    /**
     * Looks up the stored type-1 entry for the typed account and, if one exists, runs a
     * SessionClearTask for it with the device info; nothing happens for an unknown account.
     */
    private void startAutoLogin(String autologinUrs) {
        final AccountStore.AccountEntry autoLoginAccount = accountManager.findEntry(autologinUrs, null, 1);
        if (autoLoginAccount != null) {
            new SessionClearTask(activity, gameId, autoLoginAccount, accountManager.getDevInfo(), true).execute();
        }
    }

    /**
     * Hashes the GBK bytes of the password with ByteUtils.digest and returns the hex string; if
     * GBK is unsupported, the input string is returned as is after logging.
     */
    private String encodePassword(String password) {
        try {
            final byte[] passBytes = ByteUtils.digest(password.getBytes("GBK"));
            password = ByteUtils.toHexString(passBytes);
        } catch (UnsupportedEncodingException e) {
            Logger.log("unsupported encoding");
        }
        return password;
    }

    /**
     * Counterpart for login types other than "1". Result 0 with data copies all extras into a
     * fresh intent for the caller, and result 1 passes code 1. Result 0 without data and other
     * codes leave the page open.
     */
    private void handleLoginResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 0) {
                if (data != null) {
                    Intent intent = new Intent();
                    intent.putExtras(data);
                    activity.setResult(0, intent);
                    activity.finish();
                }
            } else if (resultCode == 1) {
                activity.setResult(1);
                activity.finish();

            }
        }
    }

    /**
     * Linear, case-insensitive match on accountName, so "Foo" finds a stored "foo". Returns the
     * first match or null, and relies on accountEntries loaded in findViews.
     */
    private AccountStore.AccountEntry findAccountEntry(String urs) {
        for (AccountStore.AccountEntry entry : accountEntries) {
            if (entry.accountName.equalsIgnoreCase(urs)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Launches the web activity in mode "3" with game id, URL, config and flag "13"; its answer
     * returns as request code 1, which both result handlers process.
     */
    final void openAccountUrl(String url) {
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(activity, "3", null);
        Bundle extras = new Bundle();
        extras.putString("1", gameId);
        extras.putString("12", url);
        extras.putSerializable("2", config);
        extras.putBoolean("13", true);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Must run after onCreate sets accountManager and loginConfig, since it reads the registration
     * flag and loads the stored accounts.
     */
    private void findViews() {
        ursInput = (AutoCompleteTextView) activity.findViewById(R.id.netease_mpay__login_urs);
        passwordInput = (EditText) activity.findViewById(R.id.netease_mpay__login_password);
        ursClearButton = (ImageView) activity.findViewById(R.id.netease_mpay__login_urs_deletion);
        passwordClearButton = (ImageView) activity.findViewById(R.id.netease_mpay__login_password_deletion);
        loginButton = (Button) activity.findViewById(R.id.netease_mpay__login_login);
        regUrsLayout = (LinearLayout) activity.findViewById(R.id.netease_mpay__login_urs_regist_urs);
        regPhoneLayout = (LinearLayout) activity.findViewById(R.id.netease_mpay__login_urs_regist_phone);
        forgetPasswordLayout = (LinearLayout)activity.findViewById(R.id.netease_mpay__login_forget_password);
        backButton = (ImageView) activity.findViewById(R.id.netease_mpay__login_back);

        resources = activity.getResources();

        failTipView = new FailReasonView((TextView) activity.findViewById(R.id.netease_mpay__login_fail_reason),
                activity.findViewById(R.id.netease_mpay__login_logo));

        ursListView = (ListView) activity.findViewById(R.id.netease_mpay__login_urs_list);

        Intent intent = activity.getIntent();
        config = (MpayConfig) intent.getSerializableExtra("2");

        if (null != config) {
            OrientationHelper.setScreenOrientation(activity, config.mScreenOrientation);
        }
        gameId = intent.getStringExtra("1");
        loginType = intent.getStringExtra("8");
        // Type "1" needs a registered AuthenticationCallback, looked up by long extra "0" with -1
        // meaning none, and a game id. If either is missing, the activity finishes with
        // RESULT_CANCELED and returns before the accounts load.
        if (loginType.equals("1")) {
            long id = intent.getLongExtra("0", -1);
            authCallback = id == -1 ? null : (AuthenticationCallback) (MpayApi.sAuthenticationCallbacks.get(id));
            if (authCallback == null || gameId == null) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }
        } else {
            // Other types may carry an error text that is shown for 2000 ms right away.
            final String failTip = intent.getStringExtra("9");
            if (failTip != null) {
                failTipView.show(failTip, 2000);
            }
            savedUrs = intent.getStringExtra("10");
        }
        if (this.loginConfig.registerMobileEnabled) {
            regPhoneLayout.setVisibility(View.VISIBLE);
        } else {
            regPhoneLayout.setVisibility(View.GONE);
        }
        // Read again outside the branch, so type "1" also gets a preselected account from extra
        // "10".
        savedUrs = intent.getStringExtra("10");

        // Load stored URS accounts
        accountManager.clearDeprecatedData();
        accountEntries = accountManager.getEntriesByType(1);
    }

    /**
     * Checks, in order, for an empty account, a bad account format (with a separate hint for phone
     * numbers) and an empty password; only a complete form reaches submitLogin. Each failure shows
     * a message for 2000 ms.
     */
    private class LoginButtonClick extends SafeClickListener {
        @Override
        protected void onSafeClick(View v) {
            com.netease.mpay.widget.DropdownUtil.closeDropdown(ursInput);
            ActivityInspector.hideKeyboard(activity, v.getWindowToken());
            final String accountName = ursInput.getText().toString();
            if (accountName.equals("")) {
                String message = resources.getString(R.string.netease_mpay__login_login_failed_urs_empty);
                failTipView.show(message, 2000);
            } else if (!UserDisplayUtil.isValidAccount(accountName)) {
                if (UserDisplayUtil.isPhoneNumber(accountName)) {
                    // For a phone number, the tip appends the number with a domain suffix as a
                    // suggested full account name.
                    String message = resources.getString(R.string.netease_mpay__login_login_failed_phone_urs_imcomplete)
                            + "\n" + accountName + "@mail.example";
                    failTipView.show(message, 2000);
                } else {
                    String message = resources.getString(R.string.netease_mpay__login_login_failed_urs_format_error);
                    failTipView.show(message, 2000);
                }
            } else {
                final String password = passwordInput.getText().toString();
                if (password.length() == 0) {
                    String message = resources.getString(R.string.netease_mpay__login_login_failed_password_empty);
                    failTipView.show(message, 2000);
                    // An empty password also runs the session-clearing task for a stored account
                    // and moves focus to the password field.
                    startAutoLogin(accountName);
                    passwordInput.requestFocus();
                } else {
                    submitLogin();
                }
            }
        }
    }

    /**
     * Returns early when findViews already finished the activity, so no listener is wired to unset
     * fields.
     */
    private void bindListeners() {
        if(isFinishing())return;
        setupDropdown();
        setupPasswordListeners();
        loginButton.setOnClickListener(new LoginButtonClick());
        regUrsLayout.setOnClickListener(new UrsRegisterClickListener(this));
        regPhoneLayout.setOnClickListener(new MobileRegisterClickListener(this));
        forgetPasswordLayout.setOnClickListener(new ForgetPasswordClickListener(this));
        // Type "1" has no back action; the button is hidden but keeps its layout space.
        if (this.loginType.equals("1")) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setOnClickListener(new BackClickListener(this));
        }
        // Sets the password clear button's first state, since no focus or text event has fired
        // yet.
        updateClearVisibility(passwordInput, passwordClearButton);
        activity.findViewById(R.id.netease_mpay__login_cancel_login)
                .setOnClickListener(new UrsCancelClickListener(this));
    }

    /**
     * Builds the suggestion list from stored account names and attaches it to the account field.
     */
    private void setupDropdown() {
        ArrayList<String> ursList = new ArrayList<String>();
        for (AccountStore.AccountEntry entry: accountEntries) {
            ursList.add(entry.accountName);
        }

        if (savedUrs != null) {
            // Hides the cursor while a preselected account is shown; UrsFieldClickListener shows
            // it again on tap.
            ursInput.setCursorVisible(false);
        }
        // Pre-fills only when both fields are empty and at least one account is stored; with
        // savedUrs null, fillAccount clears the field instead.
        if (ursInput.getText().toString().equals("") && passwordInput.getText().toString().equals("") && ursList.size() != 0) {
            fillAccount(savedUrs, false, true);
        }

        String[] dropdownUrsList = new String[ursList.size()];
        ursList.toArray(dropdownUrsList);
        dropdownWatcher = DropdownUtil.attachDropdown(
                activity,
                ursInput,
                R.layout.netease_mpay__login_dropdown_urs_item,
                R.id.netease_mpay__login_username,
                dropdownUrsList,
                null);
        // When dropdowns are disabled, the watcher is detached right after attaching;
        // onConfigurationChanged checks this again later.
        if(!DropdownUtil.isDropdownEnabled(activity))
            ursInput.removeTextChangedListener(dropdownWatcher);

        ursInput.setOnItemClickListener(new UrsItemClickListener(this));
        ursInput.setOnFocusChangeListener(new UrsFocusChangeListener(this));
        ursClearButton.setOnClickListener(new UrsClearClickListener(this));
        ursInput.setOnClickListener(new UrsFieldClickListener(this));
        // Added after the pre-fill above, so that fill does not run this watcher.
        ursInput.addTextChangedListener(new UrsTextWatcher(this));
    }

    private void setupPasswordListeners() {
        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
        passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
        passwordClearButton.setOnClickListener(new PasswordClearClickListener(this));
    }

    /**
     * Clears autoFilledPassword first, so isPasswordAutoFilled returns false unless a new
     * placeholder is set.
     */
    final void autoFillPassword() {
        autoFilledPassword = null;
        if (passwordInput.getText().toString().equals("")) {
            String ursKey = ursInput.getText().toString();
            AccountStore.AccountEntry entry = findAccountEntry(ursKey);
            // A stored token lets the account log in without its password, so a placeholder is shown instead
            if (entry != null && entry.token != null && !ursKey.equals("")) {
                autoFilledPassword = ByteUtils.toHexString(ByteUtils.randomBytes(5));
                passwordInput.setText(autoFilledPassword);
                // Cleared after setText so a flag left by an earlier edit does not carry over to
                // the new placeholder.
                passwordChanged = false;
            }
        }
    }

    /**
     * Starts the dropdown timer with a 700 ms limit; called after programmatic fills and after the
     * account clear button.
     */
    final void showDropdownDelayed() {
        scheduleDropdownDismiss(700L);
    }

    /**
     * Same rule as updateClearVisibility, applied to the account field and its clear button.
     */
    final void updateUrsClearVisibility() {
        String accountName = ursInput.getText().toString();
        if (ursInput.isFocused() && accountName != null && !accountName.equals("")) {
            ursClearButton.setVisibility(View.VISIBLE);
        } else {
            ursClearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Strength is computed from the raw password, while the task receives only the hash. If the
     * field still holds the placeholder, the task gets the placeholder's hash with autoLogin true.
     */
    private void submitLogin() {
        final String accountName = ursInput.getText().toString();
        final String password = passwordInput.getText().toString();
        final String encodedPassword = encodePassword(password);
        final Boolean autoLogin = isPasswordAutoFilled();

        showProgressDialog();

        int passwordWeight = ByteUtils.passwordStrength(password);

        new AsyncLoginTask(
                activity,
                gameId,
                accountName,
                encodedPassword,
                passwordWeight,
                autoLogin,
                loginCallback
        ).execute();
    }

    /**
     * Stores the dialog in progressDialog, which LoginTaskListener dismisses on either outcome;
     * shown with state loss allowed under tag "progress_dialog".
     */
    private void showProgressDialog() {
        progressDialog = AlertDialogFragment.newInstance(
                R.layout.netease_mpay__login_progress_dialog,
                R.id.netease_mpay__login_text,
                resources.getString(R.string.netease_mpay__login_login_in_progress),
                null,
                false);
        progressDialog.showAllowStateLoss(activity.getSupportFragmentManager(), "progress_dialog");
    }

    /**
     * True only while the field equals the placeholder and is unedited. Typing a character and
     * deleting it sets passwordChanged, so the result stays false even though the text matches
     * again.
     */
    final boolean isPasswordAutoFilled() {
        final String currentPassword = passwordInput.getText().toString();
        return autoFilledPassword != null
                && autoFilledPassword.equals(currentPassword)
                && !passwordChanged;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginType.equals("1")) {
            handleUrsLoginResult(requestCode, resultCode, data);
        } else {
            handleLoginResult(requestCode, resultCode, data);
        }
    }

    /**
     * Removes and then re-adds the watcher only when dropdowns are enabled, so it is never
     * registered twice; otherwise any open dropdown is closed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ursInput.removeTextChangedListener(dropdownWatcher);
        if (com.netease.mpay.widget.DropdownUtil.isDropdownEnabled(activity)) {
            ursInput.addTextChangedListener(dropdownWatcher);
        } else {
            ursInput.dismissDropDown();
        }
    }


    @Override
    public void onPreCreate(Bundle savedInstanceState){
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
    }

    /**
     * The theme is set before super.onCreate and setContentView, and the store and server config
     * must exist before findViews reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__login_urs_login);
        accountManager = new AccountStore(activity);
        loginConfig = accountManager.getServerConfig();
        findViews();
        bindListeners();
    }

    @Override
    public boolean onBackPressed() {
        // Result 2 matches BackClickListener; it is set before the base class handles the press.
        activity.setResult(2);
        return super.onBackPressed();
    }

}
