/*
 * Cancel handler: for login type "1" it notifies the authentication callback and returns
 * RESULT_CANCELED, otherwise it returns result code 1; either way the activity finishes.
 */
package com.netease.mpay;

import android.app.Activity;
import android.view.View;

class UrsCancelClickListener implements View.OnClickListener {

    final UrsLoginPage page;

    UrsCancelClickListener(UrsLoginPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if(page.loginType.equals("1")){
            page.authCallback.onDialogFinish();
            page.activity.setResult(Activity.RESULT_CANCELED);
        }else{
            page.activity.setResult(1);
        }
        page.activity.finish();
    }
}
