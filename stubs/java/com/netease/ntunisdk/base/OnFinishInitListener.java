// Stand-in for the channel framework's OnFinishInitListener (com.netease.ntunisdk.base).
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
	void finishInit(int code);
}
