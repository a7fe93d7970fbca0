package com.netease.mpay;

import java.io.Serializable;

/**
 * Login options (bit 1 guest, 4 Facebook, 8 Google), screen orientation (0-4) and an optional
 * host class for the action-bar pages. Travels to the pages as an Intent extra.
 */
public class MpayConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public int mLoginOptions = 0;
    public int mScreenOrientation = 0;
    public Class mCustomActionBarActivityClass = null;

    public void setLoginOptions(int options) {
        mLoginOptions = options;
    }

    public void setScreenOrientation(int orientation) {
        mScreenOrientation = orientation;
    }
}
