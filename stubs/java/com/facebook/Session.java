/*
 * Stand-in for Facebook SDK 3.x com.facebook.Session. A session opens from the token in its cache, or
 * through the Facebook login screen (an activity started for result), whose answer arrives through
 * onActivityResult: the user signed in on the device then gets a token with the requested permissions
 * (FacebookStandIn). State changes reach the callbacks posted to the main looper.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
	/** Action of the intent that shows the Facebook login screen. */
	public static final String ACTION_LOGIN = "com.facebook.stand_in.LOGIN";
	static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private final transient Context context;
	private final String applicationId;
	private final transient TokenCachingStrategy cache;
	private final transient List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final transient Handler handler = new Handler(Looper.getMainLooper());
	private transient AuthorizationRequest pending;
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private List<String> permissions = Collections.emptyList();

	public Session(Context context) {
		this(context, null);
	}

	Session(Context context, TokenCachingStrategy cache) {
		this.context = context.getApplicationContext();
		// A missing application id simply gives null here, while the SDK's Session throws when it
		// finds no application id.
		this.applicationId = readApplicationId(context);
		this.cache = cache != null ? cache : new SharedPreferencesTokenCachingStrategy(context, null);
		Bundle cached = this.cache.load();
		String token = cached.getString(TokenCachingStrategy.TOKEN);
		if (token != null) {
			accessToken = token;
			String perms = cached.getString(TokenCachingStrategy.PERMISSIONS, "");
			permissions = perms.length() == 0 ? Collections.<String>emptyList() : Arrays.asList(perms.split(","));
			state = SessionState.CREATED_TOKEN_LOADED;
		}
	}

	public static class Builder {
		private final Context context;
		private TokenCachingStrategy cache;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTokenCachingStrategy(TokenCachingStrategy cache) {
			this.cache = cache;
			return this;
		}

		public Session build() {
			return new Session(context, cache);
		}
	}

	static class AuthorizationRequest {
		final Activity activity;
		List<String> permissions = Collections.emptyList();
		int requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;
		StatusCallback callback;

		AuthorizationRequest(Activity activity) {
			this.activity = activity;
		}
	}

	public static class OpenRequest extends AuthorizationRequest {
		SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;

		public OpenRequest(Activity activity) {
			super(activity);
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			this.loginBehavior = loginBehavior;
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest extends AuthorizationRequest {
		public NewPermissionsRequest(Activity activity, String... permissions) {
			this(activity, Arrays.asList(permissions));
		}

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			super(activity);
			this.permissions = permissions;
		}
	}

	/** Opens a new session as the active one; without a cached token it needs the login screen. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		// The new session is only returned; nothing makes it the active session, unlike the SDK,
		// whose openActiveSession also sets it as Session.getActiveSession().
		Session session = new Session(activity);
		if (!allowLoginUI && session.state != SessionState.CREATED_TOKEN_LOADED) {
			return null;
		}
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public final void addCallback(StatusCallback callback) {
		synchronized (callbacks) {
			if (callback != null && !callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}
	}

	/**
	 * openForRead and openForPublish do the same thing here, so a read open may ask for publish
	 * permissions; the SDK throws in that case.
	 */
	public final void openForRead(OpenRequest request) {
		open(request);
	}

	public final void openForPublish(OpenRequest request) {
		open(request);
	}

	private void open(OpenRequest request) {
		addCallback(request.callback);
		if (state == SessionState.CREATED_TOKEN_LOADED && FacebookStandIn.grantFor(accessToken) != null) {
			changeState(SessionState.OPENED, null);
			return;
		}
		changeState(SessionState.OPENING, null);
		showLoginScreen(request);
	}

	/** Asks the user on the login screen for more permissions; the answer comes as OPENED_TOKEN_UPDATED. */
	public final void requestNewPublishPermissions(NewPermissionsRequest request) {
		// The permissions are granted at once here, with no login screen and no onActivityResult
		// round trip, unlike the SDK, which starts the login activity and updates the token only
		// when it answers.
		FacebookStandIn.Grant grant = FacebookStandIn.grantFor(accessToken);
		if (!isOpened() || grant == null) {
			throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not open");
		}
		String reason = FacebookStandIn.unavailableReason();
		if (reason != null) {
			changeState(SessionState.CLOSED, new FacebookException(reason));
			return;
		}
		FacebookStandIn.addPermissions(grant, request.permissions);
		setToken(grant);
		changeState(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	private void showLoginScreen(AuthorizationRequest request) {
		pending = request;
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putExtra("application_id", applicationId);
		intent.putExtra("permissions", TextUtils.join(",", request.permissions));
		request.activity.startActivityForResult(intent, request.requestCode);
	}

	/** The login screen's answer: RESULT_OK signs in the device's user, anything else is a cancel. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		AuthorizationRequest request = pending;
		if (request == null || requestCode != request.requestCode) {
			return false;
		}
		pending = null;
		if (resultCode != Activity.RESULT_OK) {
			changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("User canceled log in."));
			return true;
		}
		FacebookStandIn.User user = FacebookStandIn.signedInUser();
		String reason = FacebookStandIn.unavailableReason();
		if (reason == null && user == null) {
			reason = "No Facebook user signed in";
		}
		if (reason != null) {
			changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException(reason));
			return true;
		}
		setToken(FacebookStandIn.authorize(user, request.permissions));
		changeState(SessionState.OPENED, null);
		return true;
	}

	private void setToken(FacebookStandIn.Grant grant) {
		accessToken = grant.token;
		permissions = new ArrayList<String>(grant.permissions);
		Bundle bundle = cache.load();
		bundle.putString(TokenCachingStrategy.TOKEN, accessToken);
		bundle.putString(TokenCachingStrategy.PERMISSIONS, TextUtils.join(",", permissions));
		cache.save(bundle);
	}

	public final boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public final String getAccessToken() {
		return accessToken;
	}

	public final String getApplicationId() {
		return applicationId;
	}

	public final List<String> getPermissions() {
		return Collections.unmodifiableList(permissions);
	}

	public final void closeAndClearTokenInformation() {
		cache.clear();
		accessToken = null;
		permissions = Collections.emptyList();
		changeState(SessionState.CLOSED, null);
	}

	private void changeState(final SessionState newState, final Exception exception) {
		state = newState;
		final List<StatusCallback> targets;
		synchronized (callbacks) {
			targets = new ArrayList<StatusCallback>(callbacks);
		}
		for (final StatusCallback callback : targets) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, exception);
				}
			});
		}
	}

	static String readApplicationId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(APPLICATION_ID_PROPERTY);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
