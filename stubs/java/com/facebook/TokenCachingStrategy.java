/* Stand-in for Facebook SDK 3.x com.facebook.TokenCachingStrategy: where a Session keeps its token. */
package com.facebook;

import android.os.Bundle;

public abstract class TokenCachingStrategy {
	static final String TOKEN = "token";
	static final String PERMISSIONS = "permissions";

	public abstract Bundle load();

	public abstract void save(Bundle bundle);

	public abstract void clear();
}
