/*
 * Handles the Facebook /me response for a FacebookLoginHelper. With a user, it builds UserInfo,
 * records the user's id and name in the token cache when a cache name is set, and starts the
 * helper's LoginTask. With no user, it reports failure through the helper's callback or the
 * activity result.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.netease.mpay.widget.R;

import java.util.Map;

class MeRequestCallback implements Request.GraphUserCallback {

	final FacebookLoginHelper owner;

	MeRequestCallback(FacebookLoginHelper owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCompleted(GraphUser user, Response response)
	{
	    if (user != null) {
	    	FacebookLoginHelper.UserInfo info = owner.new UserInfo();
	    	info.user = user;
	    	info.accessToken = owner.accessToken;
	    	
            // Email is read from the raw map and stays null when the map or the key is missing.
            Map<String, Object> facebookUser = user.asMap(); 
            if (facebookUser != null) {
                Object facebookEmail = facebookUser.get("email");
                if (facebookEmail != null) {
                	info.email = facebookEmail.toString();
                }
            }
	    	
            if (owner.tokenCacheName != null && owner.tokenCacheName.trim().length() > 0) {
				// The loaded bundle is extended and saved back, so token data already in the cache
				// is kept.
				Bundle bundle = owner.tokenCache.load();
				bundle.putString("FACEBOOKUID", user.getId());
				bundle.putString("FACEBOOKNAME", user.getName());
				owner.tokenCache.save(bundle);
            }
            owner.new LoginTask(info).execute();
        }
        else {
			String errorStr = owner.activity.getResources().getString(R.string.netease_mpay__login_login_failed_login_doesnot_exist);
			if (null == owner.callback) {
                owner.dismissProgressDialog();
                
                Intent i = new Intent();
			    i.putExtra("7", errorStr);
			    // Result code 6, unlike the code 5 used by the helper's other failures.
			    owner.activity.setResult(6, i);
                owner.activity.finish();
			}
            else {
				owner.callback.onLoginFailed(errorStr);
			}
		}
	}
}
