// Stand-in for the channel framework's OnContinueListener (com.netease.ntunisdk.base).
package com.netease.ntunisdk.base;

public interface OnContinueListener {
	void continueGame();
}
