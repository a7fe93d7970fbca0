/*
 * Stand-in for Facebook SDK 3.x com.facebook.widget.WebDialog: the web feed dialog. Shown, it posts its
 * fields for the session's user (or the user signed in on the device) and reports the post id, or the
 * user's cancel (FacebookStandIn.userCancels) or Facebook's refusal, on the main looper.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookStandIn;
import com.facebook.Session;

public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final Session session;
	private final Bundle parameters;
	private OnCompleteListener listener;

	WebDialog(Context context, Session session, Bundle parameters) {
		super(context);
		this.session = session;
		this.parameters = parameters == null ? new Bundle() : parameters;
	}

	@Override
	public void show() {
		super.show();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				answer();
			}
		});
	}

	private void answer() {
		Bundle values = new Bundle();
		FacebookException error = null;
		String reason = FacebookStandIn.unavailableReason();
		if (FacebookStandIn.userCancels) {
			error = new FacebookOperationCanceledException();
		} else if (reason != null) {
			error = new FacebookException(reason);
		} else {
			String postId = FacebookStandIn.postFromDialog(session == null ? null : session.getAccessToken(), "feed", parameters);
			if (postId == null) {
				error = new FacebookException("No Facebook user signed in");
			} else {
				values.putString("post_id", postId);
			}
		}
		dismiss();
		if (listener != null) {
			// An error arrives with an empty Bundle here, while the SDK's dialog passes null
			// values along with the error.
			listener.onComplete(values, error);
		}
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			WebDialog dialog = new WebDialog(context, session, parameters);
			dialog.listener = listener;
			return dialog;
		}
	}
}
