// Stand-in for the channel framework's OnLogoutDoneListener (com.netease.ntunisdk.base).
package com.netease.ntunisdk.base;

public interface OnLogoutDoneListener {
	void logoutDone(int code);
}
