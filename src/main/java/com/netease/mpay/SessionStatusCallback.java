/*
 * Forwards every Facebook session status change to its FacebookLoginHelper, dropping the exception
 * argument, so the helper decides by state alone.
 */
package com.netease.mpay;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusCallback implements Session.StatusCallback {

	final FacebookLoginHelper owner;

	SessionStatusCallback(FacebookLoginHelper owner) {
		this.owner = owner;
	}

    @Override
	public void call(Session session, SessionState state, Exception exception) {
    	owner.onSessionStateChanged(session, state);    	
	}
}
