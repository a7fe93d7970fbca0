/*
 * Lets the user pick a payment channel for one order and relays the channel activity's outcome to
 * a registered PaymentCallback. onCreate reads the order, user and callback id extras and ends
 * with code 1 on bad input. It then shows the order and one grid tile per channel that the stored
 * server config enables. A tile click launches the channel activity for result, with the order
 * data in a Bundle. onActivityResult maps the returned result code and "state" extra onto the
 * callback held in the static callbackRegistry under callbackId. Back and the home button open a
 * continue-or-return dialog, and onDestroy drops the registry entry.
 */
package com.netease.mpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.support.v7.app.ActionBarActivity;
import com.netease.mpay.widget.ByteUtils;
import com.netease.mpay.widget.CallbackRegistry;
import com.netease.mpay.widget.R;
import com.netease.mpay.widget.ActivityInspector;

import java.util.ArrayList;
import java.util.Date;

public class ChannelSelectorActivity extends BaseLoginPage {
    private AccountStore store;
    private MpayConfig config;
    private AccountStore.ServerConfig channelInfo;
    private Resources resources;
    /**
     * Set by the first tile click and not cleared in this class, so later clicks launch nothing.
     */
    private boolean clickGuard = false;

    private String userId;
    private String serverId;
    private String roleId;
    private String token;
    private int payStyle;
    private String gameId;
    private String orderId;
    private String appName;
    private String orderDesc;
    /**
     * Order amount as the string from extra "7"; it is parsed only to validate it in onCreate and
     * is passed on unchanged under key "15".
     */
    private String amount;
    private String currency;
    /**
     * Boxed so that null can mean no usable callback: it becomes null when extra "0" is missing or
     * negative, and onResume and onDestroy test it before using the registry.
     */
    private Long callbackId;

    public ChannelSelectorActivity(ActionBarActivity activity) {
        super(activity);
    }

    /**
     * Static, so one registry is shared by every instance and by callers of getCallbackById;
     * entries are keyed by the id that arrives in extra "0" and are removed in onDestroy.
     */
    public static CallbackRegistry callbackRegistry = new CallbackRegistry();
    public static PaymentCallback getCallbackById(long id) {
        return callbackRegistry == null ? null : (PaymentCallback) callbackRegistry.get(id);
    }

    /**
     * Rebuilds the grid adapter from the config. Tiles are added in a fixed order, the first
     * channel and then the second, each only when its flag is set, so with both flags false the
     * grid is empty. A null config leaves the grid as it was.
     */
    private void showChannels(AccountStore.ServerConfig channelInfo) {
        if (channelInfo != null) {
            GridView options = (GridView) activity.findViewById(R.id.netease_mpay__channel_selector_options);

            int orientation = resources.getConfiguration().orientation;

            // Two columns in landscape, one in portrait; any other orientation value keeps the
            // current column count.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                options.setNumColumns(2);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                options.setNumColumns(1);
            }

            ArrayList<ChannelOption> channels = new ArrayList<ChannelOption>();

            if (channelInfo.skrillEnabled) {
                channels.add(new ChannelOption("skrill", true));
            }

            if (channelInfo.paymentwallEnabled) {
                channels.add(new ChannelOption("paymentwall", true));
            }

            options.setAdapter(new ChannelAdapter(activity.getApplicationContext(), channels));
        }
    }

    /**
     * Holds one tile's channel and amount; clickGuard lets only the first click through to
     * startChannelPay.
     */
    private class ChannelClickListener extends ActivityInspector.SafeClickListener {
        String channel;
        double amount = 1.0;

        public ChannelClickListener(String channel, double amount) {
            this.channel = channel;
            this.amount = amount;
        }

        @Override
        protected void onSafeClick(View v) {
            if (!clickGuard) {
                clickGuard = true;
                startChannelPay(channel, amount);
            }
        }
    }
    
    /**
     * Maps the channel string to the launch target and to request code 1 or 2, the codes
     * onActivityResult accepts; any other string returns without launching.
     */
    private void startChannelPay(String channel, double amount) {
        String targetChannel = null;
        int requestCode = 0;
        
        if (channel.equals("skrill")) {
            targetChannel = "skrill";
            requestCode = 1;
        } else if (channel.equals("paymentwall")) {
            targetChannel = "paymentwall";
            requestCode = 2;
        } else {
            return;
        }
        
        Bundle bundle = new Bundle();

        bundle.putSerializable("8", orderId);
        bundle.putString("1", userId);
        bundle.putString("2", serverId);
        bundle.putString("12", roleId);
        bundle.putString("3", token);
        bundle.putInt("10", payStyle);
        bundle.putString("13", channel);
        bundle.putString("4", gameId);
        bundle.putString("22", currency);
        bundle.putString("5", appName);
        bundle.putString("14", orderDesc);
        // this.amount is the order amount string field, while the bare amount under key "21" is
        // the tile's double, 1.0 for tiles built by showChannels.
        bundle.putString("15", this.amount);
        bundle.putDouble("21", amount);
        
        bundle.putLong("0", callbackId);

        bundle.putSerializable("9", config);

        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(activity, targetChannel, bundle);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The two-argument constructor gives an enabled option with no extra and amount 1.0.
     */
    class ChannelOption {
        public ChannelOption(String channel, boolean visible) {
            this(channel, visible, true, null, 1.0);
        }

        public ChannelOption(String channel, boolean visible, boolean enabled, String extra, double amount) {
            this.channel = channel;
            this.visible = visible;
            this.enabled = enabled;
            this.extra = extra;
            this.amount = amount;
        }

        public String channel;
        public double amount = 1.0;
        public boolean visible;
        public boolean enabled;
        public String extra;
    }

    public class ChannelAdapter extends BaseAdapter {
        private Context context;
        private ArrayList options;

        public ChannelAdapter(Context context, ArrayList options) {
            this.context = context;
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChannelOption option = (ChannelOption) options.get(position);

            // A recycled view is reused as is, so the click listener and enabled flag below are
            // set again on every call.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.netease_mpay__channel_option, parent, false);
            }

            final ImageView logo = (ImageView) convertView.findViewById(R.id.netease_mpay__channel_option_logo);

            // A null channel hides the logo; the two known channel strings each get their own
            // drawable.
            if (option.channel == null) {
                logo.setVisibility(View.INVISIBLE);
            }
            else if (option.channel.equals("skrill")) {
                logo.setImageResource(R.drawable.skrill);
            } else if (option.channel.equals("paymentwall")) {
                logo.setImageResource(R.drawable.paymentwall);
            }

            convertView.setOnClickListener(new ChannelClickListener(option.channel, option.amount));
            convertView.setEnabled(option.enabled);

            return convertView;
        }
    }

    private void setupTitleBar() {
        String title = resources.getString(R.string.netease_mpay__channel_selector_title);
        View titleView = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__actionbar_activity_title, null);
        TextView titleText = (TextView) titleView.findViewById(R.id.actionbar_title);
        titleText.setText(title);

        super.setCustomView(titleView);
    }

    /**
     * Fills the order header. The amount line joins currency and amount with two spaces: currency
     * "USD" and amount "9.99" give "USD  9.99". It also sets the grid's heading and makes the grid
     * visible.
     */
    private void bindOrderInfo() {
        ((TextView) activity.findViewById(R.id.netease_mpay__order_info)).setText(orderDesc);
        ((TextView) activity.findViewById(R.id.netease_mpay__order_app_name)).setText(appName);
        ((TextView) activity.findViewById(R.id.netease_mpay__order_amount)).setText(currency + "  " + amount);

        GridView optionsView = (GridView) activity.findViewById(R.id.netease_mpay__channel_selector_options);
        ((TextView) activity.findViewById(R.id.netease_mpay__mcard_selector_title)).setText(R.string.netease_mpay__channel_select_channel);
        optionsView.setVisibility(View.VISIBLE);
    }

    /**
     * Looks the callback up afresh on each call, so it yields null once the entry is gone from the
     * registry, and the notify methods then report nothing.
     */
    private PaymentCallback getCallback() {
        return (PaymentCallback) callbackRegistry.get(callbackId);
    }
    
    /**
     * Each notify method passes its PaymentCallback code to the callback: 0 paid, 1 failed, 2
     * unknown, 3 pay again, 4 cancelled. The finish method of the same outcome reports that code
     * and sets result RESULT_FIRST_USER + code. Example: finishUnknown reports 2 and sets
     * RESULT_FIRST_USER + 2.
     */
    private void notifyPaid() {
        PaymentCallback callback = getCallback();
        if (callback != null) callback.onFinish(0);
    }

    private void notifyFailed() {
        PaymentCallback callback = getCallback();
        if (callback != null) callback.onFinish(1);
    }
    
    private void notifyUnknown() {
        PaymentCallback callback = getCallback();
        if (callback != null) callback.onFinish(2);
    }
    
    private void notifyPayAgain() {
        PaymentCallback callback = getCallback();
        if (callback != null) callback.onFinish(3);
    }
    
    private void notifyCancelled() {
        PaymentCallback callback = getCallback();
        if (callback != null) callback.onFinish(4);
    }
    
    private void finishPaid() {
        notifyPaid();
        
        activity.setResult(Activity.RESULT_FIRST_USER);
        activity.finish();
    }
    
    private void finishFailed() {
        notifyFailed();
        
        activity.setResult(Activity.RESULT_FIRST_USER + 1);
        activity.finish();
    }
    
    private void finishUnknown() {
        notifyUnknown();
        
        activity.setResult(Activity.RESULT_FIRST_USER + 2);
        activity.finish();
    }
    
    private void finishPayAgain() {
        notifyPayAgain();
        
        activity.setResult(Activity.RESULT_FIRST_USER + 3);
        activity.finish();
    }
    
    final void finishCancelled() {
        notifyCancelled();
        
        activity.setResult(Activity.RESULT_FIRST_USER + 4);
        activity.finish();
    }
    
    /**
     * Clears the stored login for the logged-in account. An entry of type 1 only has its token
     * consumed, and any other type is removed entirely; with no logged-in entry nothing changes.
     */
    private void payAgain() {
        AccountStore.AccountEntry entry = store.getLoggedInEntry();

        if (entry != null) {
            if (entry.entryType == 1) {
                store.consumeEntryToken(entry.accountId, entry.token);
            }
            else {
                store.removeEntry(entry.accountName, entry.accountId, entry.entryType, entry.token);
            }
        }
    }
    
    /**
     * Skipped while the activity is finishing. The dialog is shown before its views are looked up.
     * Closing it by back or an outside touch, like the continue button, just dismisses it and
     * keeps this screen.
     */
    private void showCancelDialog() {
        if (!activity.isFinishing()) {
            final Dialog dialog = new Dialog(activity, R.style.NeteaseMpay_AlertDialog);
            dialog.setContentView(R.layout.netease_mpay__alert_dialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            
            TextView message = (TextView)dialog.findViewById(R.id.netease_mpay__alert_message);
            Button positive = (Button)dialog.findViewById(R.id.netease_mpay__alert_positive);
            Button negative = (Button)dialog.findViewById(R.id.netease_mpay__alert_negative);
            
            message.setText(R.string.netease_mpay__mpay_cancel_pay);
            positive.setText(R.string.netease_mpay__mpay_continue);
            negative.setText(R.string.netease_mpay__mpay_confirm_return_game);
            
            positive.setOnClickListener(new DismissClickListener(this, dialog));
            negative.setOnClickListener(new DismissThenCallbackListener(this, dialog));
        }
    }
    
    /**
     * Every path ends the activity: early returns go through finishUnknown, the branches below may
     * finish with a result, and the final finish() covers the rest. A result code outside the four
     * checked, such as RESULT_CANCELED, notifies no callback. Example: result RESULT_FIRST_USER +
     * 1 with state 2 calls finishFailed, which reports 1 and sets RESULT_FIRST_USER + 1.
     */
    @Override
    public void onActivityResult(int code, int resultCode, Intent data) {
        super.onActivityResult(code, resultCode, data);
        
        if (data == null) {
            finishUnknown();
            return;
        }
        
        // Only request codes 1 and 2, the ones startChannelPay uses, are accepted.
        switch (code) {
        case 1:
        case 2:
            break;
        default:
            finishUnknown();
            return;
        }
        
        // A missing "state" counts as 2. State 2 means notify and set this screen's result; any
        // other state only notifies, and the closing finish() then ends the screen without setting
        // a result here.
        int state = data.getIntExtra("state", 2);
        
        if (resultCode == Activity.RESULT_FIRST_USER) {
            if (state == 2) {
                finishPaid();
            } else {
                notifyPaid();
            }
        } else if (resultCode == Activity.RESULT_FIRST_USER + 1) {
            if (state == 2) {
                finishFailed();
            } else {
                notifyFailed();
            }
        } else if (resultCode == Activity.RESULT_FIRST_USER + 2) {
            if (state == 2) {
                finishUnknown();
            } else {
                notifyUnknown();
            }
        } else if (resultCode == Activity.RESULT_FIRST_USER + 5) {
            // Result RESULT_FIRST_USER + 5 clears the stored login first, then reports pay again
            // (code 3, result RESULT_FIRST_USER + 3).
            payAgain();
            if (state == 2) {
                finishPayAgain();
            } else {
                notifyPayAgain();
            }
        }
        
        activity.finish();
    }

    /**
     * Rebuilds the grid so its column count follows the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!activity.isFinishing()) {
            showChannels(channelInfo);
        }
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        resources = activity.getResources();
        super.onPreCreate(savedInstanceState);
    }
    
    /**
     * The action bar home button asks before leaving, like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
           showCancelDialog();
            
            return true;
        }
        
        else return super.onOptionsItemSelected(menuItem);
    }
    
    /**
     * Extras read: "0" callback id, "1" user id, "2" server, "12" role, "3" token, "10" pay style
     * (default 1), "4" game id, "8" order id, "5" app name, "6" description, "7" amount, "22"
     * currency, "9" MpayConfig.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        activity.setContentView(R.layout.netease_mpay__channel_selector);

        resources = activity.getResources();

        setupTitleBar();

        Intent intent = activity.getIntent();
        
        // Without an intent there is no order, so the screen ends as unknown (code 2).
        if (intent == null) {
            finishUnknown();
            return;
        }

        // The config is optional; when present, its screen orientation is applied, and it is also
        // forwarded to the channel activity under key "9".
        config = (MpayConfig)intent.getSerializableExtra("9");
        if (config != null) {
            OrientationHelper.setScreenOrientation(activity, config.mScreenOrientation);
        }

        userId = intent.getStringExtra("1");
        serverId = intent.getStringExtra("2");
        roleId = intent.getStringExtra("12");
        token = intent.getStringExtra("3");
        payStyle = intent.getIntExtra("10", 1);
        gameId = intent.getStringExtra("4");
        orderId = intent.getStringExtra("8");
        appName = intent.getStringExtra("5");
        orderDesc = intent.getStringExtra("6");
        amount = intent.getStringExtra("7");
        currency = intent.getStringExtra("22");
        callbackId = intent.getLongExtra("0", -1);
        
        // A missing callback id reads as -1; setting it to null keeps onDestroy from touching the
        // registry.
        if (callbackId < 0) {
            callbackId = null;
            finishFailed();
            return;
        }
        

        // A missing or non-positive amount, an amount that ByteUtils.isInvalidAmount rejects, or missing
        // order id ends the screen with code 1. isInvalidAmount runs first, so no amount is parsed
        // that is not a number.
        if (amount == null || ByteUtils.isInvalidAmount(amount) || Double.valueOf(amount) <= 0.0 || orderId == null) {
            finishFailed();
            return;
        }

        // The account store and server config are loaded only after the input checks pass.
        store = new AccountStore(activity);
        
        channelInfo = store.getServerConfig();

        bindOrderInfo();

        showChannels(channelInfo);

        // expireTime is compared in epoch milliseconds. Past expiry, the stored server config is
        // refreshed in the background, while the channels already shown come from the stored config.
        if (channelInfo.expireTime < new Date().getTime()) {
            new ServerConfigRefreshTask(activity, gameId).launch();
        }
    }

    /**
     * On each resume, including the first after onCreate, the screen ends as unknown if its
     * callback id is null or no longer registered.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        if (callbackRegistry == null || callbackId == null || callbackRegistry.get(callbackId) == null) {
            finishUnknown();
        }
    }
    
    /**
     * The registry is static, so the entry must be removed here or it would keep the callback
     * reachable after this screen is gone.
     */
    @Override
    public void onDestroy() {
        if (callbackId != null) {
            callbackRegistry.remove(callbackId);
        }
        
        super.onDestroy();
    }
    
    /**
     * Returning true marks back as handled here; the dialog decides whether to leave.
     */
    @Override
    public boolean onBackPressed() {
        showCancelDialog();
        
        return true;
    }
}
