/*
 * Handles a click on the phone-registration entry. It reads the mobile registration URL from the
 * stored server config and either opens it through the page's account URL flow, or launches the
 * action-bar activity with flag "14" set to "0", a title, the URL and the config, under request
 * code 2. A NullPointerException raised on the way is logged, and the click has no further effect.
 */
package com.netease.mpay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.ActivityInspector.SafeClickListener;
import com.netease.mpay.widget.R;

class MobileRegisterClickListener extends SafeClickListener {

    final UrsLoginPage page;

    MobileRegisterClickListener(UrsLoginPage page) {
        this.page = page;
    }

    @Override
    protected void onSafeClick(View v) {
        String url = page.accountManager.getServerConfig().mobileRegisterUrl;
        try {
            Uri parseUrl = Uri.parse(url);
            System.out.println("url:"+url);
            if (parseUrl.getHost().equals(((AppConfig.Server) null).host)) {
                page.openAccountUrl(url);
            } else {
                Intent intent = MpayLoginActionBarActivity.getLaunchIntent(page.activity, "0", null);
                Bundle extras = new Bundle();
                extras.putString("14", "0");
                extras.putString("15", page.resources.getString(R.string.netease_mpay__login_phone_registration_title));
                extras.putString("16", url);
                extras.putSerializable("2", page.config);
                intent.putExtras(extras);
                page.activity.startActivityForResult(intent, 2);
            }
        } catch (NullPointerException e) {
            // A null URL or a URL without a host ends here: Uri.parse or getHost().equals throws,
            // and nothing is opened.
            Logger.logError(e);
        }

    }

}
