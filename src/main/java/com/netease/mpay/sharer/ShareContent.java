package com.netease.mpay.sharer;

import android.os.Bundle;
import android.util.SparseArray;

/**
 * Wrapper a sharer native request content set.
 */
public abstract class ShareContent {
	/**
	 * Holds content handed from FacebookSharer to FacebookShareActivity. It is keyed by the
	 * content's hashCode.
	 */
	private static SparseArray<ShareContent> pendingContents = new SparseArray<ShareContent>();

	public int contentType = -1;

	/**
	 * A null content is never stored and gets id -1, which the receiving activity treats as a
	 * parameter error.
	 */
	static int stashContent(ShareContent content) {
		int contentId;
		if (content == null) {
			contentId = -1;
		} else {
			contentId = content.hashCode();
			pendingContents.put(contentId, content);
		}

		return contentId;
	}

	/**
	 * Taking is one-shot: the entry is removed, so a second take with the same id returns null.
	 */
	static ShareContent takeContent(int contentId) {
		ShareContent content = pendingContents.get(contentId);
		pendingContents.remove(contentId);

		return content;
	}

	/**
	 * Create a native api request bundle.
	 * 
	 * @return the bundle, or null if it is empty.
	 */
	abstract Bundle buildBundle();
}
