/*
 * Link share content of type 3. Its non-null fields become string entries in the bundle used by
 * the feed dialog and the me/feed post; when every field is null the bundle is null.
 */
package com.netease.mpay.sharer;

import android.os.Bundle;

public class LinkShareContent extends ShareContent {
	public String name;
	public String caption;
	public String description;
	public String link;
	public String picture;

	public LinkShareContent() {
		super.contentType = 3;
	}


	@Override
	Bundle buildBundle() {
		Bundle params = new Bundle();

		if (name != null) {
			params.putString("name", name);
		}
		if (caption != null) {
			params.putString("caption", caption);
		}
		if (description != null) {
			params.putString("description", description);
		}
		if (link != null) {
			params.putString("link", link);
		}
		if (picture != null) {
			params.putString("picture", picture);
		}

		return params.isEmpty() ? null : params;
	}
}
