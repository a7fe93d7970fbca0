// Stand-in for the channel framework's OnShareListener (com.netease.ntunisdk.base).
package com.netease.ntunisdk.base;

public interface OnShareListener {
	void onShareFinished(boolean success);
}
