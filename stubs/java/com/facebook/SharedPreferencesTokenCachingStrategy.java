/*
 * Stand-in for Facebook SDK 3.x com.facebook.SharedPreferencesTokenCachingStrategy: keeps the cached
 * Bundle's string values in the SharedPreferences file named by the cache key.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

public class SharedPreferencesTokenCachingStrategy extends TokenCachingStrategy {
	static final String DEFAULT_CACHE_KEY = "facebook_token_cache";

	private final SharedPreferences prefs;

	public SharedPreferencesTokenCachingStrategy(Context context, String cacheKey) {
		String name = (cacheKey == null || cacheKey.length() == 0) ? DEFAULT_CACHE_KEY : cacheKey;
		prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Override
	public Bundle load() {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			if (e.getValue() instanceof String) {
				bundle.putString(e.getKey(), (String) e.getValue());
			}
		}
		return bundle;
	}

	@Override
	public void save(Bundle bundle) {
		SharedPreferences.Editor editor = prefs.edit();
		// Values that are not strings are skipped here, whereas the SDK's strategy stores every
		// value along with its type.
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value instanceof String) {
				editor.putString(key, (String) value);
			}
		}
		editor.commit();
	}

	@Override
	public void clear() {
		prefs.edit().clear().commit();
	}
}
