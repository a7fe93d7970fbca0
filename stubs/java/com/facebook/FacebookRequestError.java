/* Stand-in for Facebook SDK 3.x com.facebook.FacebookRequestError: why a Graph request failed. */
package com.facebook;

public class FacebookRequestError {
	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
