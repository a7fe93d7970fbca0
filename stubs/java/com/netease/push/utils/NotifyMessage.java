// Stand-in for the push client's com.netease.push.utils.NotifyMessage: one pushed message.
package com.netease.push.utils;

public class NotifyMessage {
	public String mTitle;
	public String mMsg;

	public NotifyMessage(String title, String msg) {
		mTitle = title;
		mMsg = msg;
	}

	@Override
	public String toString() {
		return "NotifyMessage{title=" + mTitle + ", msg=" + mMsg + "}";
	}
}
