/*
 * Stand-in for Google Play services com.google.android.gms.plus.PlusClient. connect() signs in with the
 * account asked for, else the app's default account, else the device's first Google account (which
 * becomes the default), and posts onConnected to the main looper; with no such account it posts
 * onConnectionFailed. State lives in PlayServicesStandIn.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.PlayServicesStandIn;
import com.google.android.gms.plus.model.people.Person;

/**
 * Connection state is only whether connect() chose an account. isConnected, getAccountName and
 * getCurrentPerson all read that one field, and the current person carries nothing but an id from
 * PlayServicesStandIn.personId.
 */
public class PlusClient {
	private final Context context;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
	private final String wantedAccount;
	private volatile String accountName;

	PlusClient(Builder builder) {
		context = builder.context;
		callbacks = builder.callbacks;
		failedListener = builder.failedListener;
		wantedAccount = builder.accountName;
	}

	public static class Builder {
		private final Context context;
		private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
		private String accountName;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			this.context = context;
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		/**
		 * Ignores the requested app activity types, which the Google Play services builder
		 * records.
		 */
		public Builder setActions(String... actions) {
			return this;
		}

		public Builder setAccountName(String accountName) {
			this.accountName = accountName;
			return this;
		}

		public PlusClient build() {
			return new PlusClient(this);
		}
	}

	public void connect() {
		Handler main = new Handler(Looper.getMainLooper());
		String chosen = PlayServicesStandIn.chooseAccount(context, wantedAccount);
		if (chosen == null) {
			final ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
			main.post(new Runnable() {
				@Override
				public void run() {
					failedListener.onConnectionFailed(result);
				}
			});
			return;
		}
		accountName = chosen;
		main.post(new Runnable() {
			@Override
			public void run() {
				callbacks.onConnected(null);
			}
		});
	}

	public boolean isConnected() {
		return accountName != null;
	}

	public String getAccountName() {
		return accountName;
	}

	public Person getCurrentPerson() {
		return accountName == null ? null : new Person(PlayServicesStandIn.personId(accountName));
	}

	public void clearDefaultAccount() {
		PlayServicesStandIn.clearDefaultAccount();
	}
}
