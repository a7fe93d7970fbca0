package com.netease.mpay.sharer;

/**
 * Receives the outcome of a share started through ShareDispatcher.
 */
public interface SharingCallback {
	void onCompleted(ShareResults results);
}
