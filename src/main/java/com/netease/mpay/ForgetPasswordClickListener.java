/*
 * Opens the forgotten-password web page in MpayLoginActionBarActivity. It passes mode "0", flag
 * "14" set to "1", the localized title, the page URL and the page's MpayConfig as extras, and
 * waits for the answer under request code 3.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.widget.R;

class ForgetPasswordClickListener implements View.OnClickListener {

    final UrsLoginPage page;

    ForgetPasswordClickListener(UrsLoginPage p) {
        this.page = p;
    }

    @Override
    public void onClick(View v) {
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(page.activity, "0", null);
        Bundle extras = new Bundle();
        extras.putString("14", "1");
        extras.putString("15", page.resources.getString(R.string.netease_mpay__login_forget_password_title));
        extras.putString("16", "https://reg.mail.example/reg/reg_mob2_retake_pw.jsp");
        extras.putSerializable("2", page.config);
        intent.putExtras(extras);
        page.activity.startActivityForResult(intent, 3);
    }
}
