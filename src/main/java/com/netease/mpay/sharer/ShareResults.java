package com.netease.mpay.sharer;

/**
 * Outcome of a share: result code 200 success, 201 error, 202 cancelled.
 */
public class ShareResults {
	public boolean success;
	public int resultCode;
	public String errorMessage;

	public boolean isSharedSuccess() {
		return resultCode == 200;
	}
}
