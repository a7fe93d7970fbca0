/*
 * Connects a Google+ PlusClient and clears its default account once it is connected. onPreExecute
 * builds the client, passing this object as both connection and failure listener, and calls
 * resolveConnection. doInBackground then calls connect, and onConnected clears the default
 * account, while disconnect and failure only log.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;

/**
 * Google+连接
 */
public class GooglePlusConnector extends AsyncTask<Void, Void, Void>
    implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
	
	/**
	 * Request code passed to startResolutionForResult, so the host activity's onActivityResult
	 * receives the resolution result with it.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	
	private Activity activity;
	
	private ConnectionResult connectionResult;
    private PlusClient plusClient;

    public GooglePlusConnector(FragmentActivity activity) {
    	this.activity = activity;
    }
    
    private void resolveConnection() {
        // Resolution is tried only when the client is connected and a ConnectionResult is held; if
        // sending the intent fails, the result is dropped and connect is called again.
        if (plusClient.isConnected() && connectionResult != null) {
            try {
            	connectionResult.startResolutionForResult(activity, REQUEST_CODE_RESOLVE_ERR);
            } catch (IntentSender.SendIntentException e) {
            	connectionResult = null;
                plusClient.connect();
            }
        }
    }
    
    private void clearAccount() {
    	plusClient.clearDefaultAccount();
    }
    
	protected Void connectInBackground(Void... params) {
        plusClient.connect();

		return null;
    }
	
	protected void onConnectFinished(Void result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		plusClient = new PlusClient.Builder(activity, this, this).
		setActions("http://schemas.google.com/AddActivity", "http://schemas.google.com/BuyActivity").
		build();
		resolveConnection();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return connectInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		onConnectFinished(result);
	}
  
    @Override
    public void onConnected(Bundle connectionHint) {
        Logger.log("google connected");
        // Clearing the default account means the next Google+ connection must pick an account
        // again.
        clearAccount();
    }

    @Override
    public void onDisconnected() {
        Log.d(GoogleLoginHelper.class.getSimpleName(), "disconnected");
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.log("google connect failer");
    }
}
