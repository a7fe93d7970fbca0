// Stand-in for the channel framework's OnLoginDoneListener (com.netease.ntunisdk.base).
package com.netease.ntunisdk.base;

public interface OnLoginDoneListener {
	void loginDone(int code);
}
