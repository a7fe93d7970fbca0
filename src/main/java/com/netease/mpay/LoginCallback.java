/*
 * Receives a login's outcome: the logged-in user or an error message.
 */
package com.netease.mpay;

import com.netease.mpay.GameApiClient.LoginUser;

public interface LoginCallback {
	public void onLoginSuccess(LoginUser loginInfo);
	public void onLoginFailed(String errorStr);
}
