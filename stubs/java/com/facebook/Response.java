/* Stand-in for Facebook SDK 3.x com.facebook.Response: the answer to one Graph request. */
package com.facebook;

public class Response {
	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
