// Stand-in for the channel framework's OnOrderCheckListener (com.netease.ntunisdk.base).
package com.netease.ntunisdk.base;

public interface OnOrderCheckListener {
	void orderCheckDone(OrderInfo orderInfo);
}
