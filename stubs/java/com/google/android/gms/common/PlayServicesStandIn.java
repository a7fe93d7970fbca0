/*
 * Stand-in for the Google Play services side behind the com.google.android.gms.* stand-ins: the app's
 * default Google account, the ids of the people behind the device's accounts (AccountManager, type
 * "com.google"). Tests read the default account.
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PlayServicesStandIn {
	public static final String ACCOUNT_TYPE = "com.google";

	private static String defaultAccount;
	private static final Map<String, String> personIds = new HashMap<String, String>();

	private PlayServicesStandIn() {
	}

	public static synchronized void reset() {
		defaultAccount = null;
		personIds.clear();
	}

	public static synchronized String defaultAccount() {
		return defaultAccount;
	}

	/** The account a client signs in with: the one asked for, else the default, else the device's first. */
	public static synchronized String chooseAccount(Context context, String wanted) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		String chosen = null;
		for (Account a : accounts) {
			if (a.name.equals(wanted != null ? wanted : defaultAccount)) {
				chosen = a.name;
			}
		}
		if (chosen == null && wanted == null && accounts.length > 0) {
			chosen = accounts[0].name;
		}
		if (chosen != null) {
			defaultAccount = chosen;
		}
		return chosen;
	}

	public static synchronized void clearDefaultAccount() {
		defaultAccount = null;
	}

	public static synchronized String personId(String accountName) {
		String id = personIds.get(accountName);
		if (id == null) {
			id = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
			personIds.put(accountName, id);
		}
		return id;
	}

	/** A fresh OAuth token for the account: its person id, then a random part. */
	public static String issueToken(String accountName) {
		return "ya" + personId(accountName) + "." + UUID.randomUUID().toString().replace("-", "");
	}
}
