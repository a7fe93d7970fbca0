/*
 * Stand-in for Facebook SDK 3.x com.facebook.Request: a Graph request answered by FacebookStandIn from
 * the session's token. "me" returns the token's user (with "email" when that permission was granted);
 * POSTs to me/feed and me/photos are stored for the user when the token carries publish_actions.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private GraphUserCallback userCallback;
	private GraphUser user;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		Request request = new Request(session, "me", null, HttpMethod.GET, null);
		request.userCallback = callback;
		return request;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putParcelable("picture", image);
		return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
	}

	public final RequestAsyncTask executeAsync() {
		RequestAsyncTask task = new RequestAsyncTask(this);
		task.execute();
		return task;
	}

	final Response executeAndWait() {
		String reason = FacebookStandIn.unavailableReason();
		if (reason != null) {
			return new Response(new FacebookRequestError(reason));
		}
		FacebookStandIn.Grant grant = FacebookStandIn.grantFor(session == null ? null : session.getAccessToken());
		if (grant == null) {
			return new Response(new FacebookRequestError("Error validating access token"));
		}
		// Only GET me and POST to me/feed or me/photos are answered; any other path or method
		// gives an error here, where the SDK sends any Graph path to the server.
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		if (httpMethod == HttpMethod.GET && path.equals("me")) {
			user = new StandInGraphUser(grant.user, grant.permissions.contains("email"));
			return new Response(null);
		}
		if (httpMethod == HttpMethod.POST && (path.equals("me/feed") || path.equals("me/photos"))) {
			if (!grant.permissions.contains("publish_actions")) {
				return new Response(new FacebookRequestError("The user hasn't authorized the application to perform this action"));
			}
			FacebookStandIn.publish(grant.user, path.substring(3), parameters);
			return new Response(null);
		}
		return new Response(new FacebookRequestError("Unknown path components: /" + path));
	}

	final void deliver(Response response) {
		if (userCallback != null) {
			userCallback.onCompleted(user, response);
		} else if (callback != null) {
			callback.onCompleted(response);
		}
	}

	private static class StandInGraphUser implements GraphUser {
		private final Map<String, Object> map = new HashMap<String, Object>();

		StandInGraphUser(FacebookStandIn.User user, boolean withEmail) {
			map.put("id", user.id);
			map.put("name", user.name);
			if (withEmail && user.email != null) {
				map.put("email", user.email);
			}
		}

		@Override
		public String getId() {
			return (String) map.get("id");
		}

		@Override
		public String getName() {
			return (String) map.get("name");
		}

		@Override
		public Map<String, Object> asMap() {
			return map;
		}
	}
}
