/*
 * Drives an activity's account login screen. onCreate reads the callback id, game id and config
 * from the launch intent and loads stored account data; onResume then calls showLoginPage, which
 * builds either the empty-logins layout or the kept-logins layout with a dropdown of saved
 * accounts. Channel buttons and the login button launch URS, Facebook or Google login activities
 * for a result, or hand guest and stored-token logins to helper classes. onActivityResult maps
 * request codes 1, 2, 4, 5 and 9000 back to the callback and the activity result. lastEntry holds
 * the logged-in entry from onCreate, and isAccountChanged compares it with the store so exit paths
 * can report a logout first.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.mpay.AccountStore.AccountCache;
import com.netease.mpay.AccountStore.AccountEntry;
import com.netease.mpay.AccountStore.DevInfo;
import com.netease.mpay.AccountStore.ServerConfig;
import com.netease.mpay.widget.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

public class LoginPage extends BaseLoginPage {
	/**
	 * Key into MpayApi.sAuthenticationCallbacks read from intent extra "0"; -1 means absent, which
	 * leaves callback null so onCreate finishes the activity.
	 */
	private long callbackId;
	/**
	 * Receives onLoginSuccess, onLogout and onDialogFinish; when it can't be found, onCreate
	 * finishes the activity before building any views.
	 */
	AuthenticationCallback callback;
	String gameId;
	MpayConfig config;
	AccountStore loginManager;
	DevInfo devInfo;
	ServerConfig channelConfig;
	/**
	 * Reloaded from loginManager on each showLoginPage; its entries feed the dropdown, and its
	 * current account, email and type pick the initially chosen entry.
	 */
	AccountCache keptLogins;

	private LinearLayout emptyLoginsLayout;
	private LinearLayout keptLoginsLayout;
	private ImageView typeLogo;
	private LinearLayout popupAnchor;
	private ListView userList;
	/**
	 * Entry the login button acts on; set by updateChosenEntry, which falls back to the first kept
	 * entry.
	 */
	AccountEntry selectedEntry;
	private ImageView chosenTypeLogo;
	private TextView chosenUsername;
	/**
	 * Built by showUserListPopup when none is showing, and dismissed on configuration changes.
	 */
	PopupWindow userListPopup;
	AccountEntry lastEntry;
	/**
	 * Rebuilt by showKeptLogins or showEmptyLogins against that layout's own fail-reason text and
	 * logo, so messages appear in whichever layout is visible.
	 */
	com.netease.mpay.widget.ActivityInspector.FailReasonView failToast;

	public LoginPage(FragmentActivity activity) {
		super(activity);
	}

	/**
	 * 查找登录项。</br>
	 * facebook,google登录以11号为关键字来匹配帐号。
	 * 
	 * @param accountName
	 *            帐号名
	 * @param token
	 *            facebook,google登录时与11号比较
	 * @param entryType
	 *            登录类型
	 * @return 匹配到的登录项，没有时为 null
	 */
	AccountEntry findEntry(String accountName, String token,
			int entryType) {
		// Entries are scanned in list order and the first match wins; no match returns null.
		// Example: with name "a", token "x" and type 5, a type-5 entry named "a" whose running
		// "11" value is "x" matches, while one whose "11" value is "y" is skipped by the continue
		// even though its name and type match.
		Iterator iterator = keptLogins.entries.iterator();
		// 上一项取到的11号会沿用到没有 extras 的项
		String keptDisplayName = null;
		while (iterator.hasNext()) {
			AccountEntry entry = (AccountEntry) iterator.next();
			if (entry.extras != null) {
				// A present extras map without "11" resets the carried value to null.
				keptDisplayName = (String) entry.extras.get("11");
			}
			if (keptDisplayName != null && (entry.entryType == 5 || entry.entryType == 4)) {
				// When accountName passes isEmail, it is compared with the "11" value instead
				// of with the stored account name.
				if (com.netease.mpay.widget.ByteUtils.isEmail(accountName)) {
					if (keptDisplayName.equals(accountName)
							&& entry.entryType == entryType) {
						return entry;
					}
				} else if (token != null && token.trim().length() > 0) {
					if (keptDisplayName.equals(token)
							&& entry.accountName.equals(accountName)
							&& entry.entryType == entryType) {
						return entry;
					}
					continue;
				}
			}
			// Also reached by type 4/5 entries when the token is blank or isEmail took the
			// first branch.
			if (entry.accountName.equals(accountName)
					&& entry.entryType == entryType) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Does nothing while the activity is finishing. The icon follows the channel: 2 guest, 4
	 * Facebook, 5 Google, any other value URS. Example: channel 5 shows the formatted name
	 * followed by the welcome-back string beside the Google icon.
	 */
	public static void showWelcome(Activity activity, String username,
			int channel) {
		if (!activity.isFinishing()) {
			Resources resources = activity.getResources();
			username = UserDisplayUtil.formatUsername(username, channel);
			String prompt = username
					+ resources
							.getString(R.string.netease_mpay__login_login_success_welcome_back);
			Drawable icon = null;
			if (channel == 2) {
				icon = resources
						.getDrawable(R.drawable.netease_mpay__login_guest_icon);
			} else if (channel == 4) {
				icon = resources
						.getDrawable(R.drawable.netease_mpay__login_facebook_icon);
			} else if (channel == 5) {
				icon = resources
						.getDrawable(R.drawable.netease_mpay__login_google_icon);
			} else {
				icon = resources
						.getDrawable(R.drawable.netease_mpay__login_urs_icon);
			}
			// MIUI 上改用 CustomToast 显示
			String miuiVersionName = getSystemProperty("ro.miui.ui.version.name");
			if (miuiVersionName == null
					|| miuiVersionName.trim().length() == 0) {
				com.netease.mpay.widget.AlerterLauncher launcher = new com.netease.mpay.widget.AlerterLauncher(activity);
				launcher.setView(new ToastLayout(activity, icon, prompt));
				launcher.showWithCurrentView();
			} else {
				com.netease.mpay.widget.CustomToast toast = new com.netease.mpay.widget.CustomToast(activity, icon, prompt);
				toast.show();
			}
		}
	}

	/**
	 * Result arrives as request code 1. Keys "9" and "10" are only put when prefill is non-null.
	 * Offline, nothing is launched and a 2-second message is shown.
	 */
	void startUrsLogin(UrsLoginPrefill prefill) {
		if (com.netease.mpay.widget.DeviceUtils
				.isNetworkAvailable(activity)) {
			Bundle bundle = new Bundle();
			bundle.putString("1", gameId);
			bundle.putString("8", "0");
			bundle.putSerializable("2", config);
			if (prefill != null) {
				bundle.putString("9", prefill.failTip);
				bundle.putString("10", prefill.accountName);
			}
			Intent i = MpayLoginActivity.getLaunchIntent(activity, "ursLogin",
					bundle);
			activity.startActivityForResult(i, 1);
		} else {
			String toastContent = activity.getResources().getString(
					R.string.netease_mpay__login_network_err_server_read);
			failToast.show(toastContent, 2000);
		}
	}

	/**
	 * Binds one dropdown row. The name starts as accountName; for types 4 and 5 a non-blank "11"
	 * value replaces it. The type text gets the entry type as a digit string, and types other than
	 * 1, 2, 4 and 5 leave the logo and type text unchanged.
	 */
	void fillEntryItem(View container, final AccountEntry entry) {
		ImageView inputTypeLogo = (ImageView) container
				.findViewById(R.id.netease_mpay__login_input_type_logo);
		TextView username = (TextView) container
				.findViewById(R.id.netease_mpay__login_username);
		TextView type = (TextView) container
				.findViewById(R.id.netease_mpay__login_type);
		ImageView delete = (ImageView) container
				.findViewById(R.id.netease_mpay__login_delete_icon);
		username.setText(entry.accountName);
		if (entry.entryType == 1) {
			inputTypeLogo
					.setImageResource(R.drawable.netease_mpay__login_urs_editable_icon);
			type.setText(String.valueOf(1));
		} else if (entry.entryType == 2) {
			inputTypeLogo
					.setImageResource(R.drawable.netease_mpay__login_guest_editable_icon);
			type.setText(String.valueOf(2));
		} else if (entry.entryType == 4) {
			inputTypeLogo
					.setImageResource(R.drawable.netease_mpay__login_facebook_icon);
			type.setText(String.valueOf(4));
			String displayName = (String) entry.extras.get("11");
			if (displayName != null && displayName.trim().length() > 0) {
				username.setText(displayName);
			} else {
				username.setText(entry.accountName);
			}
		} else if (entry.entryType == 5) {
			inputTypeLogo
					.setImageResource(R.drawable.netease_mpay__login_google_icon);
			type.setText(String.valueOf(5));
			String displayName = (String) entry.extras.get("11");
			if (displayName != null && displayName.trim().length() > 0) {
				username.setText(displayName);
			} else {
				username.setText(entry.accountName);
			}
		}
		// A new EntryDeleteClickListener, holding this page, is attached each time a row is bound.
		delete.setOnClickListener(new EntryDeleteClickListener(this));
	}

	/**
	 * A null entry, such as a findEntry miss, selects the first kept entry; showKeptLogins calls
	 * this after showLoginPage has checked that entries is non-empty, so index 0 exists there.
	 */
	void updateChosenEntry(AccountEntry entry) {
		if (entry == null) {
			selectedEntry = (AccountEntry) keptLogins.entries.get(0);
		} else {
			selectedEntry = entry;
		}
		chosenUsername.setText(selectedEntry.accountName);
		// The title logo is reset to the default first, and only type 5 swaps it for the Google
		// title icon, so moving away from a Google entry restores it.
		typeLogo.setImageResource(R.drawable.netease_mpay__login_logo);
		if (selectedEntry.entryType == 1) {
			chosenTypeLogo
					.setImageResource(R.drawable.netease_mpay__login_urs_editable_icon);
		} else if (selectedEntry.entryType == 2) {
			chosenTypeLogo
					.setImageResource(R.drawable.netease_mpay__login_guest_editable_icon);
		} else if (selectedEntry.entryType == 4) {
			chosenTypeLogo
					.setImageResource(R.drawable.netease_mpay__login_facebook_icon);
			String displayName = (String) selectedEntry.extras.get("11");
			if (displayName != null && displayName.trim().length() > 0) {
				chosenUsername.setText(displayName);
			} else {
				chosenUsername.setText(selectedEntry.accountName);
			}
		} else if (selectedEntry.entryType == 5) {
			typeLogo.setImageResource(R.drawable.netease_mpay__login_google_title_icon);
			chosenTypeLogo
					.setImageResource(R.drawable.netease_mpay__login_google_icon);
			String displayName = (String) selectedEntry.extras.get("11");
			if (displayName != null && displayName.trim().length() > 0) {
				chosenUsername.setText(displayName);
			} else {
				chosenUsername.setText(selectedEntry.accountName);
			}
		}
	}

	/**
	 * Offline, shows the same 2-second network message as the other starters; online,
	 * GuestLoginHelper receives both the page callback and loginCallback.
	 */
	private void startGuestLogin(GuestLoginHelper.LoginCallback loginCallback) {
		if (com.netease.mpay.widget.DeviceUtils
				.isNetworkAvailable(activity)) {
			new GuestLoginHelper(activity, gameId, config, callback,
					loginCallback, true, 2)
					.showGuestLogin();
		} else {
			String toastContent = activity.getResources().getString(
					R.string.netease_mpay__login_network_err_server_read);
			failToast.show(toastContent, 2000);
		}
	}

	/**
	 * Result arrives as request code 4. The channel buttons pass null username and email; the login
	 * button passes the entry's name and its "11" value.
	 */
	void startFacebookLogin(String username, String email) {
		if (com.netease.mpay.widget.DeviceUtils
				.isNetworkAvailable(activity)) {
			Bundle bundle = new Bundle();
			bundle.putString("1", gameId);
			bundle.putString("3", username);
			bundle.putString("4", email);
			bundle.putSerializable("2", config);

			Intent i = MpayLoginActivity.getLaunchIntent(activity,
					"facebook_login", bundle);
			activity.startActivityForResult(i, 4);
		} else {
			String toastContent = activity.getResources().getString(
					R.string.netease_mpay__login_network_err_server_read);
			failToast.show(toastContent, 2000);
		}
	}

	/**
	 * Mirrors startFacebookLogin with action "google_login"; the result returns as request code 5
	 * and is handled with codes 1, 2 and 4 in onActivityResult.
	 */
	final void startGoogleLogin(String username, String email) {
		if (com.netease.mpay.widget.DeviceUtils
				.isNetworkAvailable(activity)) {
			Bundle bundle = new Bundle();
			bundle.putString("1", gameId);
			bundle.putString("3", username);
			bundle.putString("4", email);
			bundle.putSerializable("2",
					config);

			Intent i = MpayLoginActivity.getLaunchIntent(activity,
					"google_login", bundle);
			activity.startActivityForResult(i, 5);
		} else {
			String toastContent = activity.getResources().getString(
					R.string.netease_mpay__login_network_err_server_read);
			failToast.show(toastContent, 2000);
		}
	}

	/**
	 * The listener is attached only when the view turns visible, so a repeated show call doesn't
	 * replace it; hiding leaves the listener on the gone view. The guest, Facebook and Google
	 * setters below follow the same pattern.
	 */
	private void setUrsChannelVisible(boolean visible) {
		LinearLayout ursChannel = (LinearLayout) activity
				.findViewById(R.id.netease_mpay__login_urs_channel);
		if (visible && ursChannel.getVisibility() != View.VISIBLE) {
			ursChannel.setVisibility(View.VISIBLE);
			ursChannel.setOnClickListener(new UrsChannelClickListener());
		} else if (!visible) {
			if (ursChannel.getVisibility() == View.VISIBLE) {
				ursChannel.setVisibility(View.GONE);
			}
		}
	}

	private class UrsChannelClickListener extends
			com.netease.mpay.widget.ActivityInspector.SafeClickListener {
		@Override
		public void onSafeClick(View v) {
			// A null prefill leaves keys "9" and "10" out of the launch bundle.
			startUrsLogin(null);
		}
	}

	/**
	 * Runs the getprop shell command and returns its first output line, which is null if the
	 * process prints nothing. An IOException from exec or reading is logged and yields null; the
	 * finally block closes the reader on either path.
	 */
	public static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(
					new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			Logger.log("Unable to read sysprop "
					+ propName);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Logger.log("Exception while closing InputStream");
				}
			}
		}
		return line;
	}

	void setGuestChannelVisible(boolean visible) {
		LinearLayout guestChannel = (LinearLayout) activity
				.findViewById(R.id.netease_mpay__login_guest_channel);
		if (visible && guestChannel.getVisibility() != View.VISIBLE) {
			guestChannel.setVisibility(View.VISIBLE);
			guestChannel.setOnClickListener(new GuestChannelClickListener());
		} else if (!visible) {
			if (guestChannel.getVisibility() == View.VISIBLE) {
				guestChannel.setVisibility(View.GONE);
			}
		}
	}

	void setFacebookChannelVisible(boolean visible) {
		LinearLayout facebookChannel = (LinearLayout) activity
				.findViewById(R.id.netease_mpay__login_facebook_channel);
		if (visible && facebookChannel.getVisibility() != View.VISIBLE) {
			facebookChannel.setVisibility(View.VISIBLE);
			facebookChannel
					.setOnClickListener(new FacebookChannelClickListener());
		} else if (!visible) {
			if (facebookChannel.getVisibility() == View.VISIBLE) {
				facebookChannel.setVisibility(View.GONE);
			}
		}
	}

	void setGoogleChannelVisible(boolean visible) {
		LinearLayout googleChannel = (LinearLayout) activity
				.findViewById(R.id.netease_mpay__login_google_channel);
		if (visible && googleChannel.getVisibility() != View.VISIBLE) {
			googleChannel.setVisibility(View.VISIBLE);
			googleChannel.setOnClickListener(new GoogleChannelClickListener());
		} else if (!visible) {
			if (googleChannel.getVisibility() == View.VISIBLE) {
				googleChannel.setVisibility(View.GONE);
			}
		}
	}

	class GuestChannelClickListener extends
			com.netease.mpay.widget.ActivityInspector.SafeClickListener {
		/**
		 * Exposes the enclosing page to GuestLoginCallback, which receives this listener.
		 */
		final LoginPage owner = LoginPage.this;

		private GuestChannelClickListener() {
		}

		@Override
		public void onSafeClick(View v) {
			startGuestLogin(new GuestLoginCallback(this));
		}
	}

	private class FacebookChannelClickListener extends
			com.netease.mpay.widget.ActivityInspector.SafeClickListener {
		@Override
		protected void onSafeClick(View v) {
			startFacebookLogin(null, null);
		}
	}

	private class GoogleChannelClickListener extends
			com.netease.mpay.widget.ActivityInspector.SafeClickListener {
		@Override
		protected void onSafeClick(View v) {
			startGoogleLogin(null, null);
		}
	}

	/**
	 * Runs from onCreate right after setContentView, so the lookups find views of the login
	 * layout; userList is later replaced by the popup's own list.
	 */
	private void bindViews() {
		emptyLoginsLayout = (LinearLayout) activity
				.findViewById(R.id.netease_mpay__login_empty_logins);
		keptLoginsLayout = (LinearLayout) activity
				.findViewById(R.id.netease_mpay__login_kept_logins);
		typeLogo = (ImageView) activity
				.findViewById(R.id.netease_mpay__login_type_logo);
		chosenTypeLogo = (ImageView) activity
				.findViewById(R.id.netease_mpay__login_chosen_type_logo);
		chosenUsername = (TextView) activity
				.findViewById(R.id.netease_mpay__login_chosen_username);
		userList = (ListView) activity
				.findViewById(R.id.netease_mpay__login_list);
	}

	/**
	 * A new popup is built only when none is showing; whether new or already open, its list is
	 * rebound to the current kept entries with a fresh binding and click listener.
	 */
	private void showUserListPopup() {
		if (activity.isFinishing()) {
			return;
		}
		if (userListPopup == null || !userListPopup.isShowing()) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popup = inflater.inflate(
					R.layout.netease_mpay__login_popup_user_list, null);
			// Width copies popupAnchor, so the anchor must already be laid out; the drop-down sits
			// 5 pixels below it.
			userListPopup = new PopupWindow(popup, popupAnchor.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			userListPopup.setFocusable(true);
			userListPopup.setOutsideTouchable(false);
			userListPopup.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.netease_mpay__login_selectable_background));
			userListPopup.showAsDropDown(popupAnchor, 0, 5);
		}
		userList = (ListView) userListPopup.getContentView().findViewById(
				R.id.netease_mpay__login_list);
		DropdownCallback dropdownCallback = new DropdownCallback(this);
		new com.netease.mpay.widget.ListHelper.ListBinding(activity, userList, keptLogins.entries,
				R.layout.netease_mpay__login_dropdown_item, dropdownCallback);
		userList.setOnItemClickListener(new DropdownItemClickListener(this));
	}

	private void showKeptLogins() {
		emptyLoginsLayout.setVisibility(View.GONE);
		keptLoginsLayout.setVisibility(View.VISIBLE);
		// Points messages at the channel row's fail-reason text and logo, which exist in this
		// layout.
		failToast = new com.netease.mpay.widget.ActivityInspector.FailReasonView(
				(TextView) activity
						.findViewById(R.id.netease_mpay__login_channel_fail_reason),
				activity.findViewById(R.id.netease_mpay__login_channel_logo));
		// URS登录
		activity.findViewById(R.id.netease_mpay__login_urs_channel)
				.setOnClickListener(new UrsChannelClickListener());
		setUrsChannelVisible(false);
		if (OrientationHelper.isFacebookEnabled(config.mLoginOptions, channelConfig)) {
			setFacebookChannelVisible(true);
		} else {
			setFacebookChannelVisible(false);
		}
		if (OrientationHelper.isGoogleEnabled(config.mLoginOptions, channelConfig)) {
			setGoogleChannelVisible(true);
		} else {
			setGoogleChannelVisible(false);
		}
		// Guest shows only when guest login is enabled and no type-2 entry is stored; one saved
		// guest account is enough to hide it, since that account is picked from the list instead.
		if (OrientationHelper.isGuestEnabled(config.mLoginOptions, channelConfig)) {
			List<AccountEntry> entries = loginManager
					.getEntriesByType(2);
			setGuestChannelVisible(entries.size() > 0 ? false : true);
		} else {
			setGuestChannelVisible(false);
		}
		// Runs after all channel visibilities are settled, since it counts the visible ones.
		updateBlankVisibility();
		popupAnchor = (LinearLayout) activity
				.findViewById(R.id.netease_mpay__login_popup_list);
		popupAnchor.setOnClickListener(new PopupClickListener());
		// The store's current account, email and type go through findEntry; a miss leaves null,
		// and updateChosenEntry then takes the first entry.
		AccountEntry current = findEntry(keptLogins.currentAccount,
				keptLogins.currentEmail, keptLogins.currentEntryType);
		updateChosenEntry(current);
		Button login = (Button) activity
				.findViewById(R.id.netease_mpay__login_login);
		login.setOnClickListener(new LoginButtonClickListener());
	}

	private class PopupClickListener extends
			com.netease.mpay.widget.ActivityInspector.SafeClickListener {
		@Override
		public void onSafeClick(View v) {
			showUserListPopup();
		}
	}

	/**
	 * Counts visible non-TextView children of the other-channels row. Example: URS hidden,
	 * Facebook and Google visible gives 2 and hides the blank; one visible channel shows it; zero
	 * leaves the blank as it was.
	 */
	final void updateBlankVisibility() {
		LinearLayout thirdPartyLogin = (LinearLayout) activity
				.findViewById(R.id.netease_mpay__login_other_login_channels);
		int childNum = thirdPartyLogin.getChildCount();
		int visibleChildNum = 0;
		for (int i = 0; i < childNum; i++) {
			View child = thirdPartyLogin.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				if (!(child instanceof TextView)) {
					visibleChildNum++;
				}
			}
		}

		View blank = activity.findViewById(R.id.netease_mpay__login_blank);
		if (visibleChildNum == 1) {
			blank.setVisibility(View.VISIBLE);
		} else if (visibleChildNum > 1) {
			blank.setVisibility(View.GONE);
		}
	}

	/**
	 * In this layout dedicated Google and Facebook buttons are shown when enabled, so the
	 * channel-row versions are hidden below. The guest channel is shown when enabled but never
	 * hidden here, and the other-channels label follows guest availability alone.
	 */
	final void showEmptyLogins() {
		emptyLoginsLayout.setVisibility(View.VISIBLE);
		keptLoginsLayout.setVisibility(View.GONE);
		failToast = new com.netease.mpay.widget.ActivityInspector.FailReasonView(
				(TextView) activity
						.findViewById(R.id.netease_mpay__login_fail_reason),
				activity.findViewById(R.id.netease_mpay__login_logo));
		if (OrientationHelper.isGoogleEnabled(config.mLoginOptions, channelConfig)) {
			LinearLayout googleLogin = (LinearLayout) activity
					.findViewById(R.id.netease_mpay__login_google_login);
			googleLogin.setVisibility(View.VISIBLE);
			googleLogin.setOnClickListener(new GoogleLoginClickListener(this));
		}
		if (OrientationHelper.isFacebookEnabled(config.mLoginOptions, channelConfig)) {
			LinearLayout facebookChannel = (LinearLayout) activity
					.findViewById(R.id.netease_mpay__login_facebook_login);
			facebookChannel.setVisibility(View.VISIBLE);
			facebookChannel
					.setOnClickListener(new FacebookLoginClickListener(this));
		}
		if (OrientationHelper.isUrsEnabled(channelConfig)) {
			setUrsChannelVisible(true);
		} else {
			setUrsChannelVisible(false);
		}
		setFacebookChannelVisible(false);
		setGoogleChannelVisible(false);
		if (OrientationHelper.isGuestEnabled(config.mLoginOptions, channelConfig)) {
			setGuestChannelVisible(true);
		}
		updateBlankVisibility();
		boolean showMore = false;
		if (OrientationHelper.isGuestEnabled(config.mLoginOptions, channelConfig)) {
			showMore = true;
		}
		activity.findViewById(R.id.netease_mpay__login_login_other_channels)
				.setVisibility(showMore ? View.VISIBLE : View.GONE);
	}

	/**
	 * 进入页面时的默认登录项是否已被当前登录项替换
	 */
	boolean isAccountChanged() {
		// Returns false when lastEntry was not a complete, valid default entry at onCreate, so
		// nothing is reported. Otherwise it is true if the store no longer holds a complete, valid
		// default entry, or if id, token or name differ. Example: same id and name with a
		// refreshed token counts as changed.
		if (lastEntry != null && lastEntry.defaultEntry && lastEntry.valid
				&& lastEntry.accountId != null && lastEntry.token != null
				&& lastEntry.accountName != null && loginManager != null) {
			AccountEntry defaultEntry = loginManager.getLoggedInEntry();
			if (defaultEntry == null || !defaultEntry.defaultEntry
					|| !defaultEntry.valid || defaultEntry.accountId == null
					|| defaultEntry.token == null
					|| defaultEntry.accountName == null) {
				return true;
			}
			if (!lastEntry.accountId.equals(defaultEntry.accountId)
					|| !lastEntry.token.equals(defaultEntry.token)
					|| !lastEntry.accountName.equals(defaultEntry.accountName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Passed to startUrsLogin as keys "9" and "10": the tip the URS form shows, and the account
	 * name it is filled with.
	 */
	class UrsLoginPrefill {
		public String failTip;
		public String accountName;

		public UrsLoginPrefill(String failTip, String accountName) {
			this.failTip = failTip;
			this.accountName = accountName;
		}
	}

	class LoginButtonClickListener extends
			com.netease.mpay.widget.ActivityInspector.SafeClickListener {
		final LoginPage owner = LoginPage.this;

		private LoginButtonClickListener() {
		}

		/**
		 * Returns null when extras is absent, so disableEntry then receives a null display name.
		 */
		String getEntryDisplayName(AccountEntry entry) {
			if (entry.extras != null) {
				return (String) entry.extras.get("11");
			}
			return null;
		}

		@Override
		public void onSafeClick(View v) {
			if (!com.netease.mpay.widget.DeviceUtils
					.isNetworkAvailable(activity)) {
				String toastContent = activity
						.getResources()
						.getString(
								R.string.netease_mpay__login_network_err_server_read);
				failToast.show(toastContent, 2000);
				return;
			} else {
				// The field lastEntry keeps the onCreate value that isAccountChanged compares
				// against. The current login is disabled, keyed like findEntry, before the new
				// login starts.
				AccountEntry loggedInEntry = loginManager.getLoggedInEntry();
				if (loggedInEntry != null) {
					String displayName = getEntryDisplayName(loggedInEntry);
					loginManager.disableEntry(loggedInEntry.accountName, displayName,
							loggedInEntry.entryType);
				}
				// Facebook and Google entries relaunch their login activities with the stored name
				// and "11" value; other types log in through AsyncLoginTask with the stored token,
				// reporting to LoginTaskCallback.
				if (selectedEntry.entryType == 4) {
					String displayName = (String) selectedEntry.extras.get("11");
					startFacebookLogin(selectedEntry.accountName, displayName);
				} else if (selectedEntry.entryType == 5) {
					String displayName = (String) selectedEntry.extras.get("11");
					startGoogleLogin(selectedEntry.accountName, displayName);
				} else {
					new AsyncLoginTask(activity, gameId,
							selectedEntry.accountName, selectedEntry.entryType,
							selectedEntry.token, true,
							new LoginTaskCallback(this)).execute();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1, 4 and 5 come from the URS, Facebook and Google starters in this class; 2 shares
		// their handling.
		if (requestCode == 1
				|| requestCode == 2
				|| requestCode == 4
				|| requestCode == 5) {
			if (resultCode == 0) { // 登录成功
				// A success without a data intent does nothing, and the page stays open.
				if (data != null) {
					String userId = data
							.getStringExtra("1");
					String token = data.getStringExtra("2");
					String deviceId = data
							.getStringExtra("0");
					String bindUserId = data.getStringExtra("3");
					// Channel defaults to 1 when extra "5" is missing.
					int channel = data.getIntExtra("5", 1);

					User user = new User(deviceId, userId, token,
							channel, bindUserId);

					// The logout for a replaced default account is sent before onLoginSuccess, so
					// the callback sees them in that order.
					if (isAccountChanged() && callback != null) {
						callback.onLogout(lastEntry.accountId);
					}

					if (callback != null) {
						callback.onLoginSuccess(user);
					}
					activity.setResult(0);
					activity.finish();
				}
			} else if (resultCode == 1) {
				// Result 1 is handled as a cancel: logout if needed, dialog finished, activity
				// result 1.
				if (isAccountChanged() && callback != null) {
					callback.onLogout(lastEntry.accountId);
				}
				if (callback != null) {
					callback.onDialogFinish();
				}
				activity.setResult(1);
				activity.finish();
			} else if (resultCode == 6
					|| resultCode == 8
					|| resultCode == 7
					|| resultCode == 5) {
				// Failure codes keep the page open: extra "8" asks for the page to be rebuilt, and
				// extra "7" is shown as a message.
				if (isAccountChanged() && callback != null) {
					callback.onLogout(lastEntry.accountId);
				}
				String toastContent = data
						.getStringExtra("7");
				boolean needLogin = data.getBooleanExtra("8", false);
				if (needLogin) {
					// showLoginPage rebuilds failToast, so the message below lands in the rebuilt
					// layout.
					showLoginPage();
				}

				if (toastContent != null) {
					failToast.show(toastContent, 2000);
				}
			}
		} else if (requestCode == 9000) {
			// Code 9000 passes its result code straight through as the activity result after the
			// usual logout and finish calls.
			if (isAccountChanged() && callback != null) {
				callback.onLogout(lastEntry.accountId);
			}
			if (callback != null) {
				callback.onDialogFinish();
			}
			activity.setResult(resultCode);
			activity.finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The popup was sized to popupAnchor's width, so it is closed rather than left at the old
		// size.
		if (userListPopup != null && userListPopup.isShowing()) {
			userListPopup.dismiss();
		}
	}

	@Override
	public void onPreCreate(Bundle savedInstanceState) {
		activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set again before super.onCreate, as well as in onPreCreate.
		activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
		super.onCreate(savedInstanceState);

		Intent i = activity.getIntent();
		callbackId = i.getLongExtra("0", -1);
		if (callbackId == -1) {
			callback = null;
		} else {
			callback = (AuthenticationCallback) MpayApi.sAuthenticationCallbacks
					.get(callbackId);
		}
		gameId = i.getStringExtra("1");
		if (callback == null || gameId == null) {
			activity.setResult(0);
			activity.finish();
		} else {
			config = (MpayConfig) i.getSerializableExtra("2");
			// A missing config falls back to a default MpayConfig.
			if (config == null) {
				config = new MpayConfig();
			}
			loginManager = new AccountStore(activity);
			devInfo = loginManager.getDevInfo();
			channelConfig = loginManager.getServerConfig();
			// Captured before any login starts; isAccountChanged uses it as the baseline.
			lastEntry = loginManager.getLoggedInEntry();
			// Orientation is applied before setContentView inflates the layout.
			OrientationHelper.setScreenOrientation(activity, config.mScreenOrientation);
			activity.setContentView(R.layout.netease_mpay__login_login);
			bindViews();
		}
	}

	final void showLoginPage() {
		if (isFinishing()) {
			return;
		} else {
			// Reloaded each time so entries added or disabled by logins show up; a null cache or
			// zero entries selects the empty layout.
			keptLogins = loginManager.getLoginEntries();
			if (keptLogins == null || keptLogins.entries.size() < 1) {
				showEmptyLogins();
			} else {
				showKeptLogins();
			}
			activity.findViewById(R.id.netease_mpay__login_cancel_login)
					.setOnClickListener(new CancelClickListener(this));
		}
	}

	@Override
	public void onResume() {
		// Rebuilds the whole page on every resume, including the return from a login activity.
		showLoginPage();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Intent i = activity.getIntent();
		// The id is read from the intent again; removing it drops the static map's reference to
		// the callback, and -1 is removed too when the extra is absent.
		long _callbackId = i.getLongExtra("0", -1);
		if (MpayApi.sAuthenticationCallbacks != null) {
			MpayApi.sAuthenticationCallbacks.remove(_callbackId);
		}
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed() {
		// Same logout-then-finish sequence as cancel, but the result is 1 where cancel uses 0.
		if (isAccountChanged() && callback != null) {
			callback.onLogout(lastEntry.accountId);
		}
		if (callback != null) {
			callback.onDialogFinish();
		}
		activity.setResult(1);
		return super.onBackPressed();
	}

}
