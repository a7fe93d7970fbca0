package com.netease.mpay;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * The screen orientation a page takes from MpayConfig, and the login channel switches: a channel
 * shows when the game allows it (MpayConfig login option bits: 1 guest, 4 Facebook, 8 Google)
 * and the server config enables it.
 */
public class OrientationHelper {

    /** 1 portrait, 2 landscape, 3 sensor landscape, 4 sensor portrait; any other value changes nothing. */
    public static void setScreenOrientation(Activity activity, int orientation) {
        switch (orientation) {
            case 1:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 3:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 4:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            default:
                break;
        }
    }

    public static boolean isGuestEnabled(int loginOptions, AccountStore.ServerConfig config) {
        return (loginOptions & 1) != 0 && config.loginGuestEnabled;
    }

    public static boolean isFacebookEnabled(int loginOptions, AccountStore.ServerConfig config) {
        return (loginOptions & 4) != 0 && config.loginFacebookEnabled;
    }

    public static boolean isGoogleEnabled(int loginOptions, AccountStore.ServerConfig config) {
        return (loginOptions & 8) != 0 && config.loginGoogleEnabled;
    }

    public static boolean isUrsEnabled(AccountStore.ServerConfig config) {
        return config.loginUrsEnabled;
    }

    /** A guest can bind to an account when a Facebook or Google button is offered. */
    public static boolean supportsAccountBind(int loginOptions, AccountStore.ServerConfig config) {
        return isFacebookEnabled(loginOptions, config) || isGoogleEnabled(loginOptions, config);
    }

    public static boolean supportsMobileBind(int loginOptions, AccountStore.ServerConfig config) {
        return config.registerMobileEnabled;
    }
}
