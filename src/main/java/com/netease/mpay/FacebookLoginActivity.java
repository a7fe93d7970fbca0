/*
 * Runs the Facebook login inside a FragmentActivity. onCreate applies the login theme, reads the
 * game and account values from the host's intent extras, then builds a FacebookLoginHelper and
 * starts it. onActivityResult forwards every result to that helper, so the Facebook session can
 * finish its login.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.netease.mpay.widget.R;

/**
 * Facebook 登录页面
 */
public class FacebookLoginActivity extends BaseLoginPage {	
	private Activity hostActivity;
    
	private String gameId;
	
	private FacebookLoginHelper loginHelper;
	
	public FacebookLoginActivity(FragmentActivity activity) {
		super(activity);
		
		hostActivity = activity;
	}

	/**
	 * 处理各种返回，包括第三方登录控件的返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		loginHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		hostActivity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
        super.onCreate(savedInstanceState);
   
        Intent intent = hostActivity.getIntent();
		
		// Extra "1" is passed to the helper as its gameId.
		gameId = intent.getStringExtra("1");
        String username = intent.getStringExtra("3");
        String email = intent.getStringExtra("4");
        // A missing extra "5" reads as false, which selects the plain constructor below.
        boolean forceLogin = intent.getBooleanExtra("5", false);
        String guestName = intent.getStringExtra("6");
        String guestId = intent.getStringExtra("7");
        
        // Only force login passes guestName and guestId. Progress display is always on here.
        if (forceLogin) {
        	loginHelper = new FacebookLoginHelper(hostActivity, gameId, username, email, true, forceLogin, guestName, guestId);
        }
        else {
        	loginHelper = new FacebookLoginHelper(hostActivity, gameId, username, email, true);
        }
		// startLogin runs only after loginHelper is assigned, because onActivityResult calls into
		// it as soon as results arrive.
		loginHelper.startLogin();
	}
}
