package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.netease.mpay.widget.R;

/**
 * Google 登录页面 ("google_login"): extras "1" game id, "4" the entry's Google account, "5" force
 * (bind the guest named by "6").
 */
public class GoogleLoginActivity extends BaseLoginPage {
	public GoogleLoginActivity(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
		super.onCreate(savedInstanceState);

		Intent intent = activity.getIntent();
		new GoogleLoginHelper(activity, intent.getStringExtra("1"), intent.getStringExtra("4"),
				intent.getBooleanExtra("5", false), intent.getStringExtra("6")).startLogin();
	}
}
