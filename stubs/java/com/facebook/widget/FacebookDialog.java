/*
 * Stand-in for Facebook SDK 3.x com.facebook.widget.FacebookDialog: the native share dialogs of the
 * Facebook app. They can be shown only when that app is installed; present() starts it for result, and
 * when it answers RESULT_OK the content is posted for the user signed in on the device (FacebookStandIn).
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookStandIn;

import java.util.ArrayList;
import java.util.Collection;

public class FacebookDialog {
	/** Package of the Facebook app that shows the native dialogs. */
	public static final String FACEBOOK_APP_PACKAGE = "com.facebook.katana";
	public static final String ACTION_SHARE = "com.facebook.stand_in.SHARE";
	static final int REQUEST_CODE = 0xfb00;
	private static final String DID_COMPLETE = "did_complete";
	private static final String GESTURE = "completion_gesture";
	private static final String POST_ID = "post_id";

	public enum ShareDialogFeature {
		SHARE_DIALOG, PHOTOS
	}

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	/** A dialog shown in the Facebook app, waiting for its result. */
	public static class PendingCall {
		private final int requestCode;
		private final String edge;
		private final Bundle content;

		PendingCall(int requestCode, String edge, Bundle content) {
			this.requestCode = requestCode;
			this.edge = edge;
			this.content = content;
		}

		public int getRequestCode() {
			return requestCode;
		}

		/** The app's answer: the post is made when the user shared, else a cancel gesture. */
		public Bundle complete(boolean shared) {
			Bundle result = new Bundle();
			result.putBoolean(DID_COMPLETE, true);
			if (shared) {
				result.putString(GESTURE, "post");
				result.putString(POST_ID, FacebookStandIn.postFromDialog(null, edge, content));
			} else {
				result.putString(GESTURE, "cancel");
			}
			return result;
		}
	}

	private final Activity activity;
	private final String edge;
	private final Bundle content;

	FacebookDialog(Activity activity, String edge, Bundle content) {
		this.activity = activity;
		this.edge = edge;
		this.content = content;
	}

	/**
	 * The features are ignored here: any installed Facebook app counts, while the SDK also checks
	 * that the installed app's version supports the features asked for.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		try {
			context.getPackageManager().getPackageInfo(FACEBOOK_APP_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public PendingCall present() {
		PendingCall call = new PendingCall(REQUEST_CODE, edge, content);
		Intent intent = new Intent(ACTION_SHARE).setPackage(FACEBOOK_APP_PACKAGE).putExtras(content);
		activity.startActivityForResult(intent, call.getRequestCode());
		return call;
	}

	public static boolean getNativeDialogDidComplete(Bundle result) {
		return result.getBoolean(DID_COMPLETE, false);
	}

	public static String getNativeDialogCompletionGesture(Bundle result) {
		return result.getString(GESTURE);
	}

	public static String getNativeDialogPostId(Bundle result) {
		return result.getString(POST_ID);
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private final Bundle fields = new Bundle();

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		private ShareDialogBuilder put(String key, String value) {
			if (value != null) {
				fields.putString(key, value);
			}
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			return put("name", name);
		}

		public ShareDialogBuilder setDescription(String description) {
			return put("description", description);
		}

		public ShareDialogBuilder setLink(String link) {
			return put("link", link);
		}

		public ShareDialogBuilder setCaption(String caption) {
			return put("caption", caption);
		}

		public ShareDialogBuilder setPicture(String picture) {
			return put("picture", picture);
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, "feed", fields);
		}
	}

	public static class PhotoShareDialogBuilder {
		private final Activity activity;
		private final ArrayList<Bitmap> photos = new ArrayList<Bitmap>();

		public PhotoShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public PhotoShareDialogBuilder addPhotos(Collection<Bitmap> photos) {
			this.photos.addAll(photos);
			return this;
		}

		public FacebookDialog build() {
			Bundle fields = new Bundle();
			fields.putParcelableArrayList("photos", photos);
			return new FacebookDialog(activity, "photos", fields);
		}
	}
}
