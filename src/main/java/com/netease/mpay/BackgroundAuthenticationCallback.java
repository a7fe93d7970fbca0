/*
 * Receives the outcome of a background login: the extended user on success, or a failure message.
 */
package com.netease.mpay;

public interface BackgroundAuthenticationCallback {
    public void onLoginSuccess(UserExt user);

    public void onLoginFail(String message);
}
