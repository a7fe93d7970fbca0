/*
 * Builds the page named in the launch intent and delegates the activity's lifecycle, results and
 * input to it. getLaunchIntent and buildIntent write the page name and merge the caller's extras.
 * In onCreate, onPreCreate runs before super.onCreate and page.onCreate after it. Every later
 * callback does the activity's own handling first, then the page's, and skips the page when there
 * is none. A missing or unknown name finishes the activity right after super.onCreate.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import com.netease.mpay.sharer.FacebookShareActivity;
import com.netease.mpay.support.v7.app.ActionBarActivity;

/**
 * Hosts one page, chosen by the name in the "method" extra, and forwards its lifecycle, results
 * and keys to it. The page table covers every page; MpayLoginActionBarActivity hosts the same
 * table under a theme with an action bar.
 */
public class MpayLoginActivity extends ActionBarActivity {
    /**
     * MpayLoginActionBarActivity reads the same key, because it builds its intents with
     * buildIntent.
     */
    static final String EXTRA_METHOD = "method";

    private BaseLoginPage page;

    public static Intent getLaunchIntent(Activity activity, String method, Bundle extras) {
        return buildIntent(new Intent(activity, MpayLoginActivity.class), method, extras);
    }

    static Intent buildIntent(Intent intent, String method, Bundle extras) {
        intent.putExtra(EXTRA_METHOD, method);
        // Null extras are allowed. Extras are merged after the page name, so a caller key "method"
        // would replace it.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Names are compared exactly and are case-sensitive. A null or unknown name gives null.
     */
    BaseLoginPage createPage(String method) {
        if (method == null) {
            return null;
        }
        if (method.equals("login")) {
            return new LoginPage(this);
        } else if (method.equals("ursLogin")) {
            return new UrsLoginPage(this);
        } else if (method.equals("facebook_login")) {
            return new FacebookLoginActivity(this);
        } else if (method.equals("google_login")) {
            return new GoogleLoginActivity(this);
        } else if (method.equals("bind_login")) {
            return new AccountBindFragment(this);
        } else if (method.equals("login_tool")) {
            return new LoginToolPage(this);
        } else if (method.equals("facebook_sharing")) {
            return new FacebookShareActivity(this);
        } else if (method.equals("0")) {
            return new WebPageFragment(this);
        } else if (method.equals("3")) {
            return new RegisterWebPage(this);
        } else if (method.equals("skrill")) {
            return new SkrillPaymentFragment(this);
        } else if (method.equals("paymentwall")) {
            return new PaymentWebPage(this);
        } else if (method.equals("channel_selector")) {
            return new ChannelSelectorActivity(this);
        } else if (method.equals("game_center")) {
            return new GameCenterWebPage(this);
        } else if (method.equals("login_action")) {
            // "login_action" also reads the "action" extra and passes it to the delegate.
            return new LoginActionDelegateWithType(this, getIntent().getStringExtra("action"));
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        page = createPage(getIntent().getStringExtra(EXTRA_METHOD));
        if (page == null) {
            // super.onCreate must run even for a page that fails to build, because Android throws
            // if an activity's onCreate skips it; finish follows.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        page.onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The page's onCreate comes after super.onCreate, so the page works on a fully created
        // activity.
        page.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (page != null) {
            page.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (page != null) {
            page.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The activity tears down first; the page's onDestroy runs afterwards.
        super.onDestroy();
        if (page != null) {
            page.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (page != null) {
            // The page writes into the same outState after the activity has saved its own state.
            page.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (page != null) {
            // Forwarded under the page's name onRestoreState.
            page.onRestoreState(savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (page != null) {
            // Every request code is forwarded; the page decides which ones it handles.
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (page != null) {
            page.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling, which finishes the activity, runs when there is no page or
        // the page returns false.
        if (page == null || !page.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The page gets the item first, and super is asked only when the page did not consume it.
        return (page != null && page.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }
}
