/*
 * Ends the wrapped FragmentActivity with a result code and an Intent whose int "state" extra
 * carries the outcome; each method sets the result and then calls finish(). The offsets from
 * RESULT_FIRST_USER (0, 1, 2 and 5) are the result codes that
 * ChannelSelectorActivity.onActivityResult branches on.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import com.netease.mpay.widget.DialogHelper;

public class ActivityController {
    FragmentActivity activity;
    DialogHelper dialog;
    Resources resources;

    public ActivityController(FragmentActivity activity) {
        this.activity = activity;
        dialog = new DialogHelper(this.activity);
        resources = this.activity.getResources();
    }

    /**
     * The state is fixed at 2, which onActivityResult takes as "report and set a result" rather
     * than "report only".
     */
    public void finishAsSuccess() {
        Intent intent = new Intent();
        intent.putExtra("state", 2);     
        activity.setResult(activity.RESULT_FIRST_USER, intent);
        activity.finish();     
    }
    
    public void finishWithState(int state) {
        Intent intent = new Intent();
        intent.putExtra("state", state);     
        activity.setResult(activity.RESULT_FIRST_USER + 1, intent);
        activity.finish();   
    }
    
    public void finishAsCancel() {
        Intent intent = new Intent();
        intent.putExtra("state", 2);   
        activity.setResult(activity.RESULT_FIRST_USER + 5, intent);
        activity.finish();     
    }
    
    public void finishWithFailure(int state) {
        Intent intent = new Intent();
        intent.putExtra("state", state);   
        activity.setResult(activity.RESULT_FIRST_USER + 2, intent);
        activity.finish();  
    }
}
