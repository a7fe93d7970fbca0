package com.netease.mpay.sharer;

import static com.netease.riseofdinos.DinoLauncher.lastEngineCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.FacebookStandIn;
import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.netease.mpay.FacebookLoginHelper;
import com.netease.mpay.MpayLoginActivity;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.riseofdinos.AdvanceDino;
import com.netease.riseofdinos.DinoLauncher;
import com.netease.unisdk.NtUniSdkWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The game's shares reach Facebook (its stand-in) through MpayApi.share and the share page. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private Application app;
	/**
	 * The launched game activity; sharePage reads the activity intent it started.
	 */
	private AdvanceDino game;

	@Before
	public void startGame() {
		app = RuntimeEnvironment.getApplication();
		game = DinoLauncher.launch().get();
		FacebookStandIn.reset();
		FacebookStandIn.signIn("fb-ann", "Ann", "ann@mail.example");
		// With no session carried over from an earlier test, the page has no login to reuse:
		// without the Facebook app installed, it starts a login screen before posting.
		FacebookLoginHelper.activeSession = null;
	}

	private static void idle() {
		// Runs the work queued on the paused main looper, so steps the page or its result handling
		// posted are done before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The share page the game's request opened, after its first steps. */
	private MpayLoginActivity sharePage() {
		// getNextStartedActivity consumes the recorded intent, so a test sharing twice must call
		// this once per share.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals("facebook_sharing", started.getStringExtra("method"));
		// setup takes the page through create, start and resume with the game's intent; the idle
		// afterwards lets the page open its login or dialog screen.
		MpayLoginActivity page = Robolectric.buildActivity(MpayLoginActivity.class, started).setup().get();
		idle();
		return page;
	}

	/** The user answers the screen the page opened (Facebook login or the Facebook app's dialog). */
	private static void answer(Activity page, String action, int resultCode) {
		// Takes the next screen the page started for a result; the action check fails the test if
		// the page opened a different screen.
		ShadowActivity.IntentForResult screen = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(action, screen.intent.getAction());
		// Sends back the same intent with no data, as if the user closed that screen with
		// resultCode: RESULT_OK to log in or post, RESULT_CANCELED to back out.
		shadowOf(page).receiveResult(screen.intent, resultCode, null);
		idle();
	}

	/** Shares through the channel, the user logging in to Facebook; returns the engine's last share report. */
	private String shareLoggingIn(ShareInfo info, int loginAnswer) {
		ShadowLog.clear();
		SdkMgr.getInst().ntShare(info);
		MpayLoginActivity page = sharePage();
		answer(page, Session.ACTION_LOGIN, loginAnswer);
		// The page closes itself when the share ends, whether it succeeded or failed;
		// refusedOrCancelledShareReportsFailure checks this with a cancelled login too.
		assertTrue(page.isFinishing());
		return lastEngineCall();
	}

	/**
	 * Every share built here carries the text "Dinos are back"; the type and the dialog flag
	 * choose which Facebook route is tested.
	 */
	private static ShareInfo info(String type, boolean dialog) {
		ShareInfo info = new ShareInfo();
		info.setType(type);
		info.setText("Dinos are back");
		info.setShowShareDialog(dialog);
		return info;
	}

	private static FacebookStandIn.Post lastPost() {
		List<FacebookStandIn.Post> posts = FacebookStandIn.posts();
		// Takes the last post as the one this share made; with no posts, get(-1) throws
		// IndexOutOfBoundsException.
		FacebookStandIn.Post post = posts.get(posts.size() - 1);
		// Every post must be made as the user signed in during setup.
		assertEquals("fb-ann", post.userId);
		return post;
	}

	@Test
	public void linkSharedWithAndWithoutDialog() {
		for (boolean dialog : new boolean[] { true, false }) { // feed dialog, then the Graph API
			ShareInfo link = info("TYPE_LINK", dialog);
			link.setTitle("Rise");
			link.setLink("http://game.example/dinos");
			link.setImage("http://game.example/dino.png");
			assertEquals("onShareDone(true)", shareLoggingIn(link, Activity.RESULT_OK));
			FacebookStandIn.Post post = lastPost();
			assertEquals("feed", post.edge);
			assertEquals("http://game.example/dinos", post.fields.getString("link"));
			// The ShareInfo title arrives as the feed field name, and its image as picture.
			assertEquals("Rise", post.fields.getString("name"));
			assertEquals("http://game.example/dino.png", post.fields.getString("picture"));
		}
		// One post per pass: neither the dialog route nor the direct route posts twice.
		assertEquals(2, FacebookStandIn.posts().size());
	}

	@Test
	public void statusSharedWithAndWithoutDialog() {
		for (boolean dialog : new boolean[] { true, false }) {
			assertEquals("onShareDone(true)", shareLoggingIn(info("TYPE_TEXT", dialog), Activity.RESULT_OK));
			assertEquals("feed", lastPost().edge);
			assertEquals("Dinos are back", lastPost().fields.getString("message"));
		}
	}

	@Test
	public void photoSharedWithAndWithoutDialog() {
		for (boolean dialog : new boolean[] { true, false }) {
			ShareInfo photo = info("TYPE_IMAGE_ONLY", dialog);
			photo.setShareBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
			assertEquals("onShareDone(true)", shareLoggingIn(photo, Activity.RESULT_OK));
			// A bitmap share goes to the photos edge, and the bitmap itself is the Parcelable
			// under picture; width 40 shows it is the 40x30 image.
			assertEquals("photos", lastPost().edge);
			assertEquals(40, ((Bitmap) lastPost().fields.getParcelable("picture")).getWidth());
		}
	}

	@Test
	public void gameScreenshotSharedAsStory() throws Exception {
		// Writes a 64x48 PNG to the cache directory, because ntShareTextImage takes a file path,
		// not a bitmap.
		File png = new File(app.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ShadowLog.clear();
		NtUniSdkWrapper.ntShareTextImage("My dino", png.getPath()); // TYPE_IMAGE, no dialog
		answer(sharePage(), Session.ACTION_LOGIN, Activity.RESULT_OK);
		assertEquals("onShareDone(true)", lastEngineCall());
		// A shared file goes to photos with its text as message and the file's bytes under source,
		// unlike the bitmap share, which fills picture.
		assertEquals("photos", lastPost().edge);
		assertEquals("My dino", lastPost().fields.getString("message"));
		assertNotNull(lastPost().fields.getByteArray("source"));

		// TYPE_IMAGE with the dialog on: the ShareInfo text still arrives as the message.
		ShareInfo story = info("TYPE_IMAGE", true);
		story.setShareBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		assertEquals("onShareDone(true)", shareLoggingIn(story, Activity.RESULT_OK));
		assertEquals("Dinos are back", lastPost().fields.getString("message"));
	}

	@Test
	public void facebookAppShowsTheNativeDialog() {
		// A package under the Facebook app's name is enough for the page to open the app's share
		// dialog and skip the login screen.
		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = FacebookDialog.FACEBOOK_APP_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(facebookApp);
		ShareInfo link = info("TYPE_LINK", true);
		link.setLink("http://game.example/dinos");
		ShadowLog.clear();
		SdkMgr.getInst().ntShare(link);
		answer(sharePage(), FacebookDialog.ACTION_SHARE, Activity.RESULT_OK);
		assertEquals("onShareDone(true)", lastEngineCall());
		assertEquals("http://game.example/dinos", lastPost().fields.getString("link"));

		// The same request cancelled in the app reports false and adds no post, so the count stays
		// at one.
		SdkMgr.getInst().ntShare(link);
		answer(sharePage(), FacebookDialog.ACTION_SHARE, Activity.RESULT_CANCELED);
		assertEquals("onShareDone(false)", lastEngineCall());
		assertEquals(1, FacebookStandIn.posts().size());
	}

	@Test
	public void refusedOrCancelledShareReportsFailure() {
		// Cancelling the Facebook login alone fails the share.
		assertEquals("onShareDone(false)", shareLoggingIn(info("TYPE_TEXT", false), Activity.RESULT_CANCELED));
		FacebookStandIn.userCancels = true; // closes the feed dialog
		assertEquals("onShareDone(false)", shareLoggingIn(info("TYPE_TEXT", true), Activity.RESULT_OK));
		FacebookStandIn.userCancels = false;
		// With refusing set, a completed login on the direct route still fails, and the test then
		// checks that no post is stored.
		FacebookStandIn.refusing = true;
		assertEquals("onShareDone(false)", shareLoggingIn(info("TYPE_LINK", false), Activity.RESULT_OK));
		assertTrue(FacebookStandIn.posts().isEmpty());
	}
}
