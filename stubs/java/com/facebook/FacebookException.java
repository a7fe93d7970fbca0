/* Stand-in for Facebook SDK 3.x com.facebook.FacebookException. */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException() {
		super();
	}

	public FacebookException(String message) {
		super(message);
	}
}
