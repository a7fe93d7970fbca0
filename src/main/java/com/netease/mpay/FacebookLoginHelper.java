/*
 * Turns a Facebook login into a stored game account. startLogin checks the network and may show a
 * progress dialog. When a userName is given it runs PreLoginTask first; otherwise it opens a
 * Facebook session directly. Session changes arrive through SessionStatusCallback, and OPENED
 * triggers a /me request whose MeRequestCallback starts LoginTask, which registers the device if
 * needed, logs in with the game server and saves the account entry. Outcomes go to the
 * LoginCallback when one is set, or else become an activity result followed by finish(); session,
 * accessToken and tokenCacheName carry state between these steps.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.model.GraphUser;
import com.netease.mpay.AccountStore.AccountEntry;
import com.netease.mpay.GameApiClient.ApiException;
import com.netease.mpay.GameApiClient.DeviceInfo;
import com.netease.mpay.GameApiClient.LoginUser;
import com.netease.mpay.ApiResponse.ApiResult;
import com.netease.mpay.widget.DeviceUtils;
import com.netease.mpay.widget.ByteUtils;
import com.netease.mpay.widget.DialogHelper.AlertDialogFragment;
import com.netease.mpay.widget.R;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Facebook 登录辅助类
 */
public class FacebookLoginHelper {
	/**
	 * Package-visible so MeRequestCallback can reach resources, setResult and finish() on it.
	 */
	Activity activity;
	private String gameId;
	/**
	 * 通信客户端session
	 */
	private Session session;
	/**
	 * session 状态回调
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback(this);
	/**
	 * 账户缓存存储
	 */
	SharedPreferencesTokenCachingStrategy tokenCache;        
	
	/**
	 * The only permission requested when the session opens for read.
	 */
	private final String permission = "email";
	/**
	 * When null, every outcome is delivered through setResult and finish() on the activity
	 * instead.
	 */
	LoginCallback callback;
	private AlertDialogFragment progressDialog;
	private boolean showProgress = false;

	/**
	 * Name of the SharedPreferences token cache. It is restored from a stored entry by
	 * PreLoginTask or generated in openFacebookSession, and saved into entry extras under "10".
	 */
	String tokenCacheName = null;
	
    private String userName;
    private String email;
    /**
     * Set in startLogin; SSO is tried only when no type-4 entry is stored and forceLogin is off.
     */
    private boolean useSso = false;
    /**
     * When true, LoginTask logs in together with the guest entry named guestName instead of doing
     * a plain session login.
     */
    private boolean forceLogin = false;
    private String guestName = null;

	/**
	 * Taken from the session on OPENED; LoginTask sends and stores this field, not
	 * UserInfo.accessToken.
	 */
	String accessToken;
	
    /**
     * 返回成功的session会话，后续可以利用该session会话通信
     */
	public static Session activeSession = null;
	
	/**
	 * Built by MeRequestCallback for LoginTask, which reads only user and email from it.
	 */
	public class UserInfo {
		public GraphUser user;
		public String email;
		public String accessToken;
		public int platform = 4;
		public boolean rememberLogin = true;
	}
	
	
	/**
	 * Runs the server side of the login off the UI thread. onPreExecute gathers device data,
	 * doInBackground ensures a device record and then chooses loginWithAccount or loginWithSession
	 * by forceLogin, and onPostExecute reports the outcome.
	 */
	public class LoginTask extends AsyncTask<Void, Void, ApiResult> {
		/**
		 * The Facebook user and token being logged in.
		 */
		private UserInfo userInfo;

		private AccountStore storage;
		private AccountStore.DevInfo cachedRecord;

		private GameApiClient client;

		private String resolution;
		private int versionCode;
		/**
		 * token 无效
		 */
		private boolean tokenInvalid = false;
		
		public LoginTask(UserInfo userInfo) {
			this.userInfo = userInfo;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			resolution = DeviceUtils.getScreenResolution(activity);
			versionCode = DeviceUtils.getVersionCode(activity);
			storage = new AccountStore(activity);
			client = new GameApiClient(activity, gameId);
		}

		@Override
		protected ApiResult doInBackground(Void... params) {
			ApiResult result = null;
			
            cachedRecord = storage.getDevInfo();
            
            // A record counts as missing if it, its rawData or its account is null; the device is
            // then registered and the record re-read so cachedRecord holds the new values.
            if(null == cachedRecord || null == cachedRecord.rawData || null == cachedRecord.account) {
            	String uuid = DeviceUtils.getDeviceId(activity);

            	try {
					DeviceInfo device = client.registerDevice(versionCode, ByteUtils.toHexString(DeviceUtils.getSerial(activity)), Build.MODEL, Build.VERSION.SDK_INT, resolution, uuid);
					storage.saveDevInfo(device.id, device.key, device.ursDeviceId, uuid);
				
					cachedRecord = storage.getDevInfo();
				} catch (ApiException e) {
					// A failed registration ends the task before any login is attempted.
					return new ApiResult().failure(e.getErrorMessage());
				}
            } else if(null == cachedRecord.name) {
            	// A record without a name is saved again with its three existing values plus the
            	// current device id.
            	String uuid = DeviceUtils.getDeviceId(activity);
            	storage.saveDevInfo(cachedRecord.account, cachedRecord.rawData, cachedRecord.token, uuid);
            } 
            
            if(forceLogin) {
            	result = loginWithAccount();
            } else {
            	result = loginWithSession();
            }
			return result;
		}
		
		/**
		 * 失败：返回ApiResult(false, message);
		 * 成功：返回ApiResult(true, result);
		 */
		private ApiResult loginWithSession() {
	        // Looks for a stored type-4 entry matching the Facebook user id, token and userName.
	        // With none, the server is asked; with one, the stored entry is reused.
	        AccountEntry entry = storage.findEntryByInfo(userInfo.user.getId(), accessToken, userName, null, 4);
			ApiResult result = null;

			if (entry == null) {
				try {
					LoginUser ret = client.loginWithFacebook(cachedRecord.account, accessToken, userInfo.user.getId());
					
		            HashMap<String, String> extras = new HashMap<String, String>();
		            extras.put("7", userInfo.user.getId());
		            extras.put("8", accessToken);
		            extras.put("9", session.getApplicationId());
		            extras.put("11", userInfo.email);
		            // The cache name is stored only when non-empty, so later lookups under "10"
		            // see either a real name or nothing.
		            if (tokenCacheName != null && tokenCacheName.length() > 0) {
		                extras.put("10", tokenCacheName);
		            }

		            storage.saveEntry(ret.userId, ret.displayUsername, ret.token, ret.loginType, ret.bindUserId, true, true, extras);
		            result = new ApiResult().success(ret);
				} catch (ApiException e) {
					// Errors of kind 2 or 7 wipe the device record and stored tokens and set
					// tokenInvalid, which onPostExecute adds to the failure intent.
					if (e.isKind2() || e.isKind7()) {
						storage.clearDevInfo();
						storage.clearEntryTokens();
						tokenInvalid = true;
					}
					result = new ApiResult().failure(e.getErrorMessage());
				}
			} else {
	            // Fetched again by account name and type; its extras hold the application id saved
	            // at the earlier login.
	            entry = storage.findEntry(entry.accountName, null, entry.entryType);
				String appId = (String) entry.extras.get("9");
				// The entry is reused only if its saved application id, trimmed, equals the
				// current session's; otherwise it is removed and the login fails as token expired.
				if (appId != null && appId.trim().equals(session.getApplicationId())) {
					// Rebuilds the LoginUser from stored fields without calling the server, then
					// saves the entry again with the new token and extras.
					LoginUser ret = new LoginUser();
					ret.bindUserId = entry.extra;
		            ret.token = entry.token;
		            ret.loginType = entry.entryType;
		            ret.userId = entry.accountId;
		            ret.displayUsername = entry.accountName;
		            
		            HashMap<String, String> extras = new HashMap<String, String>();
		            extras.put("7", userInfo.user.getId());
		            extras.put("8", accessToken);
		            extras.put("9", session.getApplicationId());
		            extras.put("11", userInfo.email);
		            if (tokenCacheName != null && tokenCacheName.length() > 0) {
		                extras.put("10", tokenCacheName);
		            }

		            storage.saveEntry(ret.userId, ret.displayUsername, ret.token, ret.loginType, ret.bindUserId, true, true, extras);
					result = new ApiResult().success(ret);
				} else {
		            storage.removeEntry(entry.accountName, entry.accountId, entry.entryType, entry.token);
					result = new ApiResult().failure(activity.getResources().getString(R.string.netease_mpay__login_login_failed_token_expired));
				}
			}
			
			return result;
		}
		
		/**
		 * 失败：返回ApiResult(false, message);
		 * 成功：返回ApiResult(true, result);
		 */
		private ApiResult loginWithAccount() {
			ApiResult result;
	        // Looks up the type-2 entry named guestName; its account id and token go to the server
	        // together with the Facebook id and token.
	        AccountEntry entry = storage.findEntry(guestName, null, 2);
			
	        try {
				LoginUser ret = client.loginWithFacebookToken(cachedRecord.account, userInfo.user.getId(), accessToken, entry.accountId, entry.token);
				
	            HashMap<String, String> extras = new HashMap<String, String>();
	            extras.put("7", userInfo.user.getId());
	            extras.put("8", accessToken);
	            extras.put("9", session.getApplicationId());
	            extras.put("11", userInfo.email);
	            if (tokenCacheName != null && tokenCacheName.length() > 0) {
	                extras.put("10", tokenCacheName);
	            }

	            storage.saveEntry(ret.userId, ret.displayUsername, ret.token, ret.loginType, ret.bindUserId, true, true, extras);
	            
	        	// The guest entry is removed and app info cleared only after the new entry is
	        	// saved, so a server error leaves the guest entry in place.
	        	storage.removeEntry(entry.accountName, entry.accountId, entry.entryType, entry.token);
	        	storage.clearAppInfo();
	        	
	            result = new ApiResult().success(ret);
			} catch (ApiException e) {
				if (e.isKind2() || e.isKind7()) {
					storage.clearDevInfo();
					storage.clearEntryTokens();
					tokenInvalid = true;
				}
				result = new ApiResult().failure(e.getErrorMessage());
			}
			
			return result;
		}
		
		
		@Override
		protected void onPostExecute(ApiResult result) {
			super.onPostExecute(result);
			
            // The dialog is dismissed first on both outcomes.
            dismissProgressDialog();

			// On success with no callback, shows the welcome message and returns the account
			// fields with result code 0; with a callback, passes the LoginUser on. Nothing more
			// happens if the activity is null or finishing.
			if (result.success) {
				if (null != activity && !activity.isFinishing()) {
					if (null == FacebookLoginHelper.this.callback) {					
						LoginPage.showWelcome(activity, ((LoginUser) result.data).displayUsername, 4);
						
						Intent intent = new Intent();
						
			            Bundle bundle = new Bundle();
			            bundle.putString("0", cachedRecord.account);
			            bundle.putString("6", ((LoginUser) result.data).displayUsername);
			            bundle.putString("1", ((LoginUser) result.data).userId);
			            bundle.putString("2", ((LoginUser) result.data).token);
			            bundle.putInt("5", 4);
			            bundle.putString("3", ((LoginUser) result.data).bindUserId);
		            	intent.putExtras(bundle);
						activity.setResult(0, intent);
                        activity.finish();
                    }
					else {
                        FacebookLoginHelper.this.callback.onLoginSuccess((LoginUser) result.data);
                    }
				}				
			} else {
				// Failures finish with result code 5 and the message under "7", adding true under
				// "8" when the token was found invalid.
				if (null == FacebookLoginHelper.this.callback) {
					Intent intent = new Intent();
					
					intent.putExtra("7", result.message);
                    if (tokenInvalid) {
                        intent.putExtra("8", tokenInvalid);
                    }
					activity.setResult(5, intent);
					activity.finish();
				} else {
					FacebookLoginHelper.this.callback.onLoginFailed(result.message);
				}
			}
		}
	}
	
	
	/**
	 * No callback and no force login, so outcomes go through the activity.
	 */
	public FacebookLoginHelper(Activity activity, String gameId, String userName, String email, boolean showProgress) {
		this.activity = activity;
		this.gameId = gameId;
		this.showProgress = showProgress;
		this.userName = userName;
		this.email = email;
	}
	
	public FacebookLoginHelper(Activity activity, String gameId, String userName, String email, boolean showProgress, LoginCallback callback) {
		this.activity = activity;
		this.gameId = gameId;
		this.showProgress = showProgress;
		this.callback = callback;
		this.userName = userName;
		this.email = email;
	}

	/**
	 * Adds the force-login settings on top of the first constructor; callback stays null.
	 */
	public FacebookLoginHelper(Activity activity, String gameId, String userName, String email, boolean showProgress, boolean forceLogin, String guestName, String guestId) {
		this(activity, gameId, userName, email, showProgress);
		this.forceLogin = forceLogin;
		this.guestName = guestName;
	}
	
	/**
	 * On OPENED the session and token are kept and a /me request runs asynchronously; on
	 * CLOSED_LOGIN_FAILED the login fails with the data-parsing message; any other state is
	 * ignored.
	 */
	final void onSessionStateChanged(Session session, SessionState state) {
        if (state == SessionState.OPENED) {
            FacebookLoginHelper.activeSession = session;
            accessToken = session.getAccessToken();
    		Logger.log("appid:" + this.session.getApplicationId());
			Request query = Request.newMeRequest(session, new MeRequestCallback(this));
			query.executeAsync();
		}
		else if (state == SessionState.CLOSED_LOGIN_FAILED) {
			String errorStr = activity.getResources().getString(R.string.netease_mpay__login_network_err_data_parsing);
			if (null == callback) {
                dismissProgressDialog();
                
		    	Intent i = new Intent();
		    	i.putExtra("7", errorStr);
		        activity.setResult(5, i);
                activity.finish();
		    }
            else {
		    	callback.onLoginFailed(errorStr);
		    }
		}
	}
	
	private void openFacebookSession() {
		// A missing or blank name is replaced by "TokenCache" followed by the current time in
		// milliseconds, so each fresh login gets its own cache.
		if (tokenCacheName == null || tokenCacheName.trim().length() == 0) {
			tokenCacheName = String.format("TokenCache%d", System.currentTimeMillis());
		}
		tokenCache = new SharedPreferencesTokenCachingStrategy(activity, tokenCacheName);
		session=new Session.Builder(activity).setTokenCachingStrategy(tokenCache).build();
		session.addCallback(statusCallback);
		Session.OpenRequest openRequest = new Session.OpenRequest(activity);
		openRequest.setPermissions(Arrays.asList(permission));

        // Force login never uses SSO, so the Facebook app is never used to log in.
        if (useSso && !forceLogin) {
            openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
        }
        else {
            openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        }
        
		// With this request code the login result reaches onActivityResult, which passes it to the
		// session.
		openRequest.setRequestCode(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE);

		session.openForRead(openRequest);
	}
	
	private void showProgressDialog() {
		progressDialog = AlertDialogFragment.newInstance(R.layout.netease_mpay__login_progress_dialog, R.id.netease_mpay__login_text, activity.getResources().getString(R.string.netease_mpay__login_login_in_progress), null, false);
		// Casts the activity, so showing progress requires a FragmentActivity host.
		progressDialog.showAllowStateLoss(((android.support.v4.app.FragmentActivity) this.activity).getSupportFragmentManager(), "progress_dialog");
	}
		
	public void startLogin() {
		// With no network, fails at once with result code 5 or the callback, before any dialog or
		// session is created.
		if(!DeviceUtils.isNetworkAvailable(activity)) {
			String errorStr = activity.getResources().getString(R.string.netease_mpay__login_network_err_server_read);

            if (null == callback) {
                Intent i = new Intent();
                i.putExtra("7", errorStr);
                activity.setResult(5, i);
                activity.finish();
            }
            else {
                callback.onLoginFailed(errorStr);
            }
		} else {
			if (showProgress) {
				showProgressDialog();
			}
	        
	        // A non-blank userName turns SSO off and lets PreLoginTask restore that entry's token
	        // cache before the session opens; otherwise SSO is used only when no type-4 entry is
	        // stored.
	        if (userName != null && userName.trim().length() > 0) {
	            useSso = false;
		        new PreLoginTask().execute();
	        }
	        else {
                AccountStore storage = new AccountStore(activity);
                if (storage.getEntriesByType(4).size() > 0) {
                    useSso = false;
	            }
                else {
                    useSso = true;
	            }
                
		        openFacebookSession();
	        }
		}
	}

	/**
	 * Looks up the stored entry for userName and email and checks it with the server. It also
	 * restores that entry's token cache name before the session is opened.
	 */
	public class PreLoginTask extends AsyncTask<Void, Void, Boolean> {
		  private AccountStore storage;
		  private AccountStore.DevInfo cachedRecord;

		  private String resolution;
		  private int versionCode;
		  
		  @Override
		  protected void onPreExecute() {
		    storage = new AccountStore(activity);
		    // Read on the UI thread here; the background step may replace it after registering the
		    // device.
		    cachedRecord = storage.getDevInfo();
		    
		    resolution = DeviceUtils.getScreenResolution(activity);
		    versionCode = DeviceUtils.getVersionCode(activity);
		  }

		  protected Boolean checkLoginInBackground(Void... params) {
		    AccountStore.AccountEntry entry = storage.findEntry(userName, email, 4);

		    Boolean loginValid = false;
		    GameApiClient client = new GameApiClient(activity, gameId);
		    
		    // With no usable entry the check is false and tokenCacheName keeps its previous value.
		    if (entry == null || entry.accountName == null || entry.token == null || entry.accountName == null) {
		      loginValid = false;
		    } else {
		      if (cachedRecord == null || cachedRecord.rawData == null || cachedRecord.account == null) {
		    	  String uuid = DeviceUtils.getDeviceId(activity);
		    	  DeviceInfo device;
		    	  try {
		    		  device = client.registerDevice(versionCode, ByteUtils.toHexString(DeviceUtils.getSerial(activity)), Build.MODEL, Build.VERSION.SDK_INT, resolution, uuid);
		    		  storage.saveDevInfo(device.id, device.key, device.ursDeviceId, uuid);
		    		  cachedRecord = storage.getDevInfo();
		    	  
		    	  } catch(ApiException e) {
		    		  return false;
		    	  }              
		      } 
		      else if(null == cachedRecord.name) {
	            	String uuid = DeviceUtils.getDeviceId(activity);
	            	storage.saveDevInfo(cachedRecord.account, cachedRecord.rawData, cachedRecord.token, uuid);
	            }
		      
		      // Restores the cache name saved under "10", so openFacebookSession reuses that cache
		      // instead of making a new one.
		      tokenCacheName = (String) entry.extras.get("10");
		      
		      try {
		        // Server errors count as an invalid login instead of failing the task.
		        if (client.checkUser(entry.accountId, cachedRecord.account, entry.token, entry.accountName, entry.entryType)) {
		          loginValid = true;
		        } else {
		          loginValid = false;
		        }
		      } catch (ApiException e) {
		        loginValid = false;
		      }
		    }
		    return loginValid;
		  }

		  @Override
		  protected Boolean doInBackground(Void... params) {
		    return checkLoginInBackground(params);
		  }

		  protected void onLoginChecked(Boolean isLoginValid) {
		    super.onPostExecute(isLoginValid);

			// The session is opened according to tokenCacheName: its own named cache when one is
			// known, else the library's active session with the login UI allowed.
			if (tokenCacheName != null && tokenCacheName.trim().length() != 0) {
			    openFacebookSession();
			} else {
				session = Session.openActiveSession(activity, true, statusCallback);
			}
		  }

		  @Override
		  protected void onPostExecute(Boolean result) {
		    onLoginChecked(result);
		  }
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity.RESULT_CANCELED finishes with result 4 and is not passed to the
		// session.
		if(resultCode==Activity.RESULT_CANCELED){
	        activity.setResult(4);
            activity.finish();
	    }
		else {
			// Any other result goes to the session, which updates its state and calls
			// statusCallback.
			this.session.onActivityResult(activity, requestCode, resultCode, data);
		}
		Logger.log("resultcode:" + resultCode);
	}

	public void dismissProgressDialog() {
		// Dismisses only a dialog this helper showed that is still visible, so repeated calls do
		// nothing extra.
		if (showProgress && progressDialog != null && progressDialog.isVisible()) {
			progressDialog.dismiss();
		}
	}
}
