// Stand-in for the channel framework's OnExitListener (com.netease.ntunisdk.base).
package com.netease.ntunisdk.base;

public interface OnExitListener {
	void exitApp();

	void onOpenExitViewFailed();
}
