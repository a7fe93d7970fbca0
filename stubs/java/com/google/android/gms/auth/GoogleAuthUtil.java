/* Stand-in for Google Play services com.google.android.gms.auth.GoogleAuthUtil: OAuth tokens for the device's Google accounts. */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.PlayServicesStandIn;

import java.io.IOException;

public final class GoogleAuthUtil {
	private GoogleAuthUtil() {
	}

	/**
	 * The scope is ignored here; Play services issues the token for that scope.
	 */
	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		boolean onDevice = false;
		for (Account a : AccountManager.get(context).getAccountsByType(PlayServicesStandIn.ACCOUNT_TYPE)) {
			onDevice |= a.name.equals(accountName);
		}
		if (!onDevice) {
			throw new GoogleAuthException("No token for " + accountName);
		}
		return PlayServicesStandIn.issueToken(accountName);
	}
}
