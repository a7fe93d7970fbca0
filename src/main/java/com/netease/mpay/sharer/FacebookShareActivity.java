/*
 * Runs one share to Facebook for a wrapped FragmentActivity and ends it with a ShareResults.
 * onCreate reads the stashed content and the callback id from the intent, checks which native
 * dialogs can be shown, takes the active session and calls performShare. performShare picks a
 * native dialog, a direct Graph request under publish permission, a permission request, or a new
 * session; SessionStatusCallback calls dispatchShare or performShare again once permission
 * arrives. Each finishing path reports through the callback and finishes the activity, and the
 * request callbacks also close the session when openingSession is set.
 */
package com.netease.mpay.sharer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.netease.mpay.BaseLoginPage;
import com.netease.mpay.FacebookLoginHelper;
import com.netease.mpay.widget.R;

import java.util.Arrays;

/**
 * 专用于分享到facebook的activity
 */
public class FacebookShareActivity extends BaseLoginPage {
	/**
	 * Permission that each direct Graph post checks for on the session.
	 */
	private final String publishPermission = "publish_actions";

	Session session;
	boolean canPresentShareDialog;
	boolean canPresentPhotoDialog;
	SharingCallback callback;

	private UiLifecycleHelper lifecycleHelper;
	private Session.StatusCallback statusCallback;
	private FacebookDialog.Callback dialogCallback;

	Activity activity;
	/**
	 * Content type to share, using dispatchShare's cases: 0 status, 1 photo, 2 story, 3 link. It
	 * stays -1 until readIntentExtras takes it from the content.
	 */
	int pendingAction = -1;

	private ShareContent content;
	/**
	 * Comes from intent extra "3". When false, no native dialog is used, and status, link and
	 * photo go through Graph requests.
	 */
	private boolean useNativeDialog = true;

	/**
	 * Lets SessionStatusCallback dispatch the share only on the first OPENED state it handles
	 * while a share is running.
	 */
	boolean inProgress = false;
	/**
	 * Set once openSession runs; the request and dialog callbacks then close the session and clear
	 * its token after the share.
	 */
	boolean openingSession = false;

	public FacebookShareActivity(FragmentActivity activity) {
		super(activity);
		this.activity = activity;
		statusCallback = new SessionStatusCallback(this);
		dialogCallback = new NativeDialogCallback(this);
	}

	private FacebookDialog.PhotoShareDialogBuilder buildPhotoDialog(
			Bitmap... photos) {
		FacebookDialog.PhotoShareDialogBuilder builder = new FacebookDialog.PhotoShareDialogBuilder(
				activity);
		builder.addPhotos(Arrays.asList(photos));

		return builder;
	}

	/**
	 * Tries, in order: a native dialog, if one is available and allowed; then an open session,
	 * sharing at once if it has publish permission and otherwise requesting it with statusCallback
	 * attached; and finally a new session, whose callback later dispatches the share. Example:
	 * with useNativeDialog false and no session, this goes straight to openSession.
	 */
	void performShare(int action) {
		if ((canPresentShareDialog || canPresentPhotoDialog)
				&& useNativeDialog) {
			pendingAction = action;
			dispatchShare();
		} else if (session != null && session.isOpened()) {
			pendingAction = action;
			if (hasPublishPermission()) {
				dispatchShare();
			} else {
				session.addCallback(statusCallback);
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
						activity, publishPermission));
			}
		} else {
			openSession();
		}
	}

	/**
	 * Maps a web dialog outcome to a result. A post_id gives 200; no post_id, or a cancel
	 * exception, gives 202 with the cancel text; any other error gives 201 with its message.
	 * results must be non-null when error is null.
	 */
	void finishFromDialog(Bundle results, Exception error) {
		ShareResults shareResults = new ShareResults();
		if (error == null) {
			// When the story is posted, echo the success.
			if(results.getString("post_id") != null){
				shareResults.success = true;
				shareResults.resultCode = 200;
				shareResults.errorMessage = null;
			} else {
				// User clicked the Cancel button
				shareResults.success = false;
				shareResults.resultCode = 202;
				shareResults.errorMessage = activity.getResources().getString(
						R.string.netease_mpay__share_result_message_cancel);
			}
		} else if (error instanceof FacebookOperationCanceledException) {
			// User clicked the "x" button
			shareResults.success = false;
			shareResults.resultCode = 202;
			shareResults.errorMessage = activity.getResources().getString(
					R.string.netease_mpay__share_result_message_cancel);
		} else {
			// Generic, ex: network error
			shareResults.success = false;
			shareResults.resultCode = 201;
			shareResults.errorMessage = error.getMessage();
		}

		inProgress = false;
		callback.onCompleted(shareResults);
		activity.finish();
	}

	/**
	 * A Graph request with no error gives 200; otherwise it gives 201 with Facebook's error
	 * message.
	 */
	void finishFromResponse(Response response) {
		ShareResults shareResults = new ShareResults();
		FacebookRequestError error = response.getError();
		if (error == null) {
			shareResults.success = true;
			shareResults.resultCode = 200;
			shareResults.errorMessage = null;
		} else {
			shareResults.success = false;
			shareResults.errorMessage = error.getErrorMessage();
			shareResults.resultCode = 201;
		}

		inProgress = false;
		callback.onCompleted(shareResults);
		activity.finish();
	}
	/**
	 * A story is always posted to /me/photos through Graph, even when native dialogs are allowed.
	 * Without publish permission it asks for it, and a later OPENED_TOKEN_UPDATED reruns
	 * performShare.
	 */
	private void shareStory(ShareContent content) {
		if (session != null){
			DefaultShareContent shareContent = (DefaultShareContent) this.content;
			if(hasPublishPermission()){
                new Request(session, "/me/photos", shareContent.buildBundle(), HttpMethod.POST,
                        new PhotosRequestCallback(this)).executeAsync();

			} else {
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
						activity, Arrays.asList(publishPermission)));
			}
		} else {
			openSession();
		}
	}

	private void showFeedDialog(Bundle bundle) {
		new WebDialog.FeedDialogBuilder(activity, session, bundle)
				.setOnCompleteListener(new ShareDialogCompleteListener(this))
				.build().show();
	}

	/**
	 * Opens a publish session asking for email and publish_actions, using SSO with a fallback
	 * login. The new session reaches the session field only through statusCallback, which stores
	 * whatever session it is called with.
	 */
	private void openSession() {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity);
		openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
		openRequest.setPermissions(Arrays.asList("email", publishPermission));
		openRequest.setCallback(statusCallback);
		Session session = new Session(activity);
		openingSession = true;
		session.openForPublish(openRequest);
	}

	/**
	 * Reads the extras written by FacebookSharer: "0" is the callback registry id, "2" is the
	 * stashed content id, and "3" is the native-dialog flag. takeContent removes the content from
	 * the stash, so each id works only once. A missing content id reports a parameter error and
	 * finishes the activity, which onCreate detects through isFinishing.
	 */
	private void readIntentExtras() {
		Intent intent = activity.getIntent();

		long callbackId = intent.getLongExtra("0", -1);
		if (callbackId == -1) {
			callback = null;
		} else {
			callback = (SharingCallback) ShareDispatcher.callbackRegistry.get(callbackId);
		}
		int contentId = intent.getIntExtra("2", -1);
		useNativeDialog = intent.getBooleanExtra("3", true);

		if (contentId != -1) {
			content = ShareContent.takeContent(contentId);
			// The share kind is taken from the content's own contentType.
			pendingAction = content.contentType;
		} else {
			ShareResults shareResults = new ShareResults();
			shareResults.success = false;
			shareResults.errorMessage = activity
					.getResources()
					.getString(
							R.string.netease_mpay__login_login_failed_login_client_param_error);

			inProgress = false;
			if (callback != null) {
				callback.onCompleted(shareResults);
			}
			activity.finish();
		}
	}

	/**
	 * A pendingAction outside 0 to 3 does nothing.
	 */
	final void dispatchShare() {
		switch (pendingAction) {
		case 2:
			this.shareStory(content);
			break;
		case 0:
			this.shareStatus();
			break;
		case 3:
			this.shareLink();
			break;
		case 1:
			this.sharePhoto();
			break;
		}
	}

	private void shareLink() {
		if (useNativeDialog) {
			if (canPresentShareDialog) {
				FacebookDialog dialog = buildLinkDialog().build();
				// trackPendingDialogCall lets lifecycleHelper route this dialog's result back to
				// NativeDialogCallback from onActivityResult.
				lifecycleHelper.trackPendingDialogCall(dialog.present());
			} else {
				showFeedDialog(content.buildBundle());
			}
		} else {
			shareLinkByApi();
		}
	}

	/**
	 * Posts the link fields to me/feed through a RequestAsyncTask; without publish permission it
	 * asks for permission first.
	 */
	private void shareLinkByApi() {
		if (session != null) {
			if (!hasPublishPermission()) {
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
						activity, publishPermission));
			} else {
				MeFeedCallback callback = new MeFeedCallback(this);
				Request request = new Request(session, "me/feed",
						content.buildBundle(), HttpMethod.POST, callback);
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}
		} else {
			openSession();
		}
	}

	private void shareStatus() {
		if (useNativeDialog) {
			if (canPresentShareDialog) {
				FacebookDialog dialog = new FacebookDialog.ShareDialogBuilder(
						activity).build();
				lifecycleHelper.trackPendingDialogCall(dialog.present());
			} else {
				showFeedDialog(content.buildBundle());
			}
		} else if (session != null) {
			if (hasPublishPermission()) {
				new Request(session, "/me/feed", content.buildBundle(), HttpMethod.POST,
						new FeedRequestCallback(this)).executeAsync();
			} else {
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
						activity, Arrays.asList(publishPermission)));
			}
		} else {
			openSession();
		}
	}

	private FacebookDialog.ShareDialogBuilder buildLinkDialog() {
		LinkShareContent linkContent = (LinkShareContent) this.content;
		FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(
				activity);
		builder.setName(linkContent.name).setDescription(linkContent.description)
				.setLink(linkContent.link).setCaption(linkContent.caption)
				.setPicture(linkContent.picture);

		return builder;
	}

	private void sharePhoto() {
		// Assumes the photo content is a DefaultShareContent; any other type fails this cast.
		Bitmap image = ((DefaultShareContent) content).image;

		// The native photo dialog is used only when it is both allowed and available; otherwise
		// the bitmap is uploaded with newUploadPhotoRequest.
		if (useNativeDialog && canPresentPhotoDialog) {
			FacebookDialog dialog = buildPhotoDialog(image).build();
			lifecycleHelper.trackPendingDialogCall(dialog.present());
		} else {
			if (session != null) {
				if (hasPublishPermission()) {
					Request.newUploadPhotoRequest(session, image,
							new ShareRequestCallback(this)).executeAsync();
				} else {
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
							activity, Arrays.asList(publishPermission)));
				}
			} else {
				openSession();
			}
		}
	}

	/**
	 * Returns false when there is no session.
	 */
	final boolean hasPublishPermission() {
		return session != null
				&& session.getPermissions().contains(publishPermission);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		lifecycleHelper.onActivityResult(requestCode, resultCode, data,
				dialogCallback);
		// A cancelled Facebook authorization ends the share with 202. Any other result goes to the
		// session so that its status callback can fire.
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			if (resultCode == Activity.RESULT_CANCELED) {
				ShareResults shareResults = new ShareResults();
				shareResults.success = false;
				shareResults.resultCode = 202;
				shareResults.errorMessage = activity.getResources().getString(
						R.string.netease_mpay__share_result_message_cancel);

				inProgress = false;
				callback.onCompleted(shareResults);
				activity.finish();
			} else {
				session.onActivityResult(activity, requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView, the order Android needs for
		// it to take effect.
		activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
		super.onCreate(savedInstanceState);

		lifecycleHelper = new UiLifecycleHelper(activity, statusCallback);
		lifecycleHelper.onCreate(savedInstanceState);
		readIntentExtras();
		// readIntentExtras may already have finished the activity on bad input; returning here
		// stops a share with no content.
		if (isFinishing()) {
			return;
		}

		canPresentShareDialog = FacebookDialog.canPresentShareDialog(activity,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
		canPresentPhotoDialog = FacebookDialog.canPresentShareDialog(activity,
				FacebookDialog.ShareDialogFeature.PHOTOS);

		// Reuses the session kept by FacebookLoginHelper. It may be null or closed, and
		// performShare handles both cases.
		session = FacebookLoginHelper.activeSession;

		performShare(pendingAction);

		activity.setContentView(R.layout.netease_mpay__sharing_progressbar);
	}

	@Override
	public void onResume() {
		super.onResume();
		lifecycleHelper.onResume();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        lifecycleHelper.onSaveInstanceState(outState);
    }

    @Override
	public void onPause() {
		super.onPause();
		lifecycleHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lifecycleHelper.onDestroy();
	}
}
