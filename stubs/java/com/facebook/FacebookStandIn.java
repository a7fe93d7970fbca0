/*
 * Stand-in for the Facebook service side behind the Facebook SDK 3.x stand-in (com.facebook.*): the user
 * signed in on the device, the access tokens it issued, the posts and photos it accepted. Tests sign a
 * user in, make Facebook refuse, let the user cancel dialogs, and read what was shared.
 */
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FacebookStandIn {
	/** A Facebook user. */
	public static final class User {
		public final String id;
		public final String name;
		public final String email;

		User(String id, String name, String email) {
			this.id = id;
			this.name = name;
			this.email = email;
		}
	}

	/** One accepted post: where it went ("feed" or "photos"), whose it is and what it carried. */
	public static final class Post {
		public final String id;
		public final String userId;
		public final String edge;
		public final Bundle fields;

		Post(String id, String userId, String edge, Bundle fields) {
			this.id = id;
			this.userId = userId;
			this.edge = edge;
			this.fields = fields;
		}
	}

	static final class Grant {
		final String token;
		final User user;
		final List<String> permissions = new ArrayList<String>();

		Grant(String token, User user) {
			this.token = token;
			this.user = user;
		}
	}

	private static final Map<String, Grant> grants = new HashMap<String, Grant>();
	private static final List<Post> posts = new ArrayList<Post>();
	private static User signedIn;

	/** Facebook turns down logins and posts. */
	public static volatile boolean refusing;
	/** The user closes the share dialogs instead of posting. */
	public static volatile boolean userCancels;

	private FacebookStandIn() {
	}

	/** Signs a user in on the device, as the Facebook app or browser would hold it. */
	public static synchronized void signIn(String id, String name, String email) {
		signedIn = new User(id, name, email);
	}

	/** Forgets everything: the signed-in user, tokens, posts, switches. */
	public static synchronized void reset() {
		grants.clear();
		posts.clear();
		signedIn = null;
		refusing = false;
		userCancels = false;
	}

	public static synchronized List<Post> posts() {
		return Collections.unmodifiableList(new ArrayList<Post>(posts));
	}

	static synchronized User signedInUser() {
		return signedIn;
	}

	/** Why Facebook does not answer, or null when it does. */
	public static String unavailableReason() {
		if (refusing) {
			return "Facebook refused the request";
		}
		return null;
	}

	static synchronized Grant authorize(User user, List<String> permissions) {
		Grant grant = new Grant("fb" + UUID.randomUUID().toString().replace("-", ""), user);
		grant.permissions.addAll(permissions);
		grants.put(grant.token, grant);
		return grant;
	}

	static synchronized Grant grantFor(String token) {
		return token == null ? null : grants.get(token);
	}

	static synchronized void addPermissions(Grant grant, List<String> permissions) {
		for (String p : permissions) {
			if (!grant.permissions.contains(p)) {
				grant.permissions.add(p);
			}
		}
	}

	/**
	 * A share dialog's post: for the user of the token, or for the signed-in user when there is no
	 * token (the dialog signs in by itself). Returns the post id, or null when there is no such user.
	 */
	public static synchronized String postFromDialog(String token, String edge, Bundle fields) {
		Grant grant = grantFor(token);
		User user = grant != null ? grant.user : signedIn;
		return user == null ? null : publish(user, edge, fields).id;
	}

	/** Stores a post for the user; the caller has checked that it may. */
	static synchronized Post publish(User user, String edge, Bundle fields) {
		Post post = new Post(user.id + "_" + (posts.size() + 1), user.id, edge, fields == null ? new Bundle() : new Bundle(fields));
		posts.add(post);
		return post;
	}
}
