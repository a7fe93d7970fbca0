/*
 * Empty-page Google button handler: starts a Google login without a prefilled username or email,
 * answered as request code 5.
 */
package com.netease.mpay;

import android.view.View;

class GoogleLoginClickListener extends com.netease.mpay.widget.ActivityInspector.SafeClickListener {
    final LoginPage owner;

    GoogleLoginClickListener(LoginPage owner) {
        this.owner = owner;
    }

    @Override
    protected void onSafeClick(View v) {
        owner.startGoogleLogin(null, null);
    }
}
