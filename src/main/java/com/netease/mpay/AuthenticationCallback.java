package com.netease.mpay;

/**
 * Receives the outcome of the login pages and of a background relogin.
 */
public interface AuthenticationCallback {
    public void onLoginSuccess(User user);

    public void onLogout(String uid);

    public void onGuestBindSuccess(User user);

    public void onDialogFinish();
}
