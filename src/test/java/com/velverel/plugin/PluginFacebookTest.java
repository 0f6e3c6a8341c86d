/*
 * Drives the plug-in through the host Activity and checks what it reports. send issues a command
 * and drains the main looper; answer plays the login or share screen by feeding a result back
 * through the host's onActivityResult; assertions read host.results in arrival order. Func 4
 * covers login, the friend list and logout; func 1 covers sharing through an installed app or the
 * web dialog. Account data comes from the graph file that GraphRequest reads.
 */
package com.velverel.plugin;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.velverel.lib.AlphaProgressDialog;
import com.velverel.plugin.ExampleHost.HostActivity;
import com.velverel.plugin.ExampleHost.Result;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PluginFacebookTest {

	private HostActivity host;

	@Before
	public void setUp() {
		// The current token is static and outlives a test, so it is cleared to start each test
		// signed out.
		AccessToken.setCurrentAccessToken(null);
		// setup() runs onCreate, which builds the plug-in and makes the host its result listener.
		host = Robolectric.buildActivity(HostActivity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idling here means results posted synchronously by the command are already in host.results;
	 * results that wait on a screen still need answer.
	 */
	private void send(int requestCode, int func, String params) throws Exception {
		host.plugin.sendCommand(requestCode, func, new JSONObject(params));
		idle();
	}

	// Answers the screen that the plug-in opened with startActivityForResult.
	private Intent answer(String action, int resultCode, String key, String value) {
		// A NullPointerException here means no screen was started for result, so each call also
		// checks that one opened.
		Intent screen = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(action, screen.getAction());
		// receiveResult calls the host's onActivityResult with the request code that screen was
		// started with, and the host forwards it to the plug-in.
		shadowOf(host).receiveResult(screen, resultCode, new Intent().putExtra(key, value));
		return screen;
	}

	/**
	 * No share app is registered, so this goes through the web dialog, whose positive button
	 * completes the share.
	 */
	private void webShare(int requestCode) throws Exception {
		send(requestCode, 1, "{\"text\":\"hi\"}");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void loginFetchesTheProfileBehindASpinner() throws Exception {
		// A login answered without a user id counts as cancelled: ret 2 with null msg.
		send(6, 4, "{\"getFriends\":true}");
		answer(LoginManager.ACTION_LOGIN, RESULT_CANCELED, LoginManager.EXTRA_USER_ID, null);
		send(7, 4, "{}");
		// Even though this command has no getFriends, the expected permissions include
		// user_friends and email.
		Intent screen = answer(LoginManager.ACTION_LOGIN, RESULT_OK, LoginManager.EXTRA_USER_ID, "1001");
		assertEquals(Set.of("public_profile", "user_friends", "email"),
				Set.copyOf(screen.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS)));
		// After sign-in the profile request is only posted, so the spinner is still up at this
		// point.
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof AlphaProgressDialog && spinner.isShowing());
		// Running the posted request delivers the profile and dismisses the spinner.
		idle();
		assertFalse(spinner.isShowing());
		// The profile msg is JSON with id, name, email and picture, slashes escaped as org.json
		// writes them.
		assertEquals(List.of(new Result(6, 2, null), new Result(7, 0, "{\"id\":\"1001\",\"name\":\"Ann Lee\","
				+ "\"email\":\"ann@example.com\",\"picture\":{\"data\":{\"url\":\"https:\\/\\/example.com\\/1001.png\"}}}")),
				host.results);
	}

	@Test
	public void loginCancelledGives2AndFailedGives4WithItsText() throws Exception {
		send(1, 4, "{}");
		answer(LoginManager.ACTION_LOGIN, RESULT_CANCELED, LoginManager.EXTRA_USER_ID, null);
		send(2, 4, "{\"rtype\":1}");
		// An error extra sends the login to onError, and msg is that exception's toString.
		answer(LoginManager.ACTION_LOGIN, RESULT_OK, CallbackManager.EXTRA_ERROR, "denied");
		send(3, 4, "{}");
		answer(LoginManager.ACTION_LOGIN, RESULT_OK, LoginManager.EXTRA_USER_ID, "9");
		idle();
		assertEquals(List.of(new Result(1, 2, null), new Result(2, 4, "com.facebook.FacebookException: denied")),
				host.results.subList(0, 2));
		// The login screen returned a user id, yet ret is 4, so a failure after sign-in is
		// reported as an error as well.
		assertEquals(4, host.results.get(2).ret());
	}

	@Test
	public void loginWhileSignedInSignsOutAndLogsInAgain() throws Exception {
		AccessToken.setCurrentAccessToken(new AccessToken("1001"));
		send(1, 4, "{}");
		// A login command while signed in signs out first, so the login screen opens again.
		assertNull(AccessToken.getCurrentAccessToken());
		answer(LoginManager.ACTION_LOGIN, RESULT_OK, LoginManager.EXTRA_USER_ID, "1002");
		idle();
		// The msg describes the newly signed-in account, not the earlier one.
		assertTrue(host.results.get(0).msg().contains("Bo Park"));
	}

	@Test
	public void logoutGives0AndLeavesNobodySignedIn() throws Exception {
		AccessToken.setCurrentAccessToken(new AccessToken("1001"));
		// With logout set, getFriends is not acted on.
		send(3, 4, "{\"logout\":true,\"getFriends\":true}");
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals(List.of(new Result(3, 0, null)), host.results);
	}

	@Test
	public void friendsWhileSignedInAndThroughTheLoginScreen() throws Exception {
		AccessToken.setCurrentAccessToken(new AccessToken("1002"));
		// Already signed in, the friend list comes straight from the Graph request with no login
		// screen.
		send(1, 4, "{\"getFriends\":true}");
		JSONObject friend = new JSONArray(host.results.get(0).msg()).getJSONObject(0);
		// Each friend object holds exactly three fields.
		assertEquals("1001 Ann Lee 3", friend.getString("id") + " " + friend.getString("name") + " " + friend.length());
		LoginManager.getInstance().logOut();
		// Signed out, a friends request goes through the login screen first.
		send(2, 4, "{\"getFriends\":true}");
		answer(LoginManager.ACTION_LOGIN, RESULT_OK, LoginManager.EXTRA_USER_ID, "1001");
		idle();
		assertEquals(2, new JSONArray(host.results.get(1).msg()).length());
		// An account whose friend lookup fails gives 4.
		AccessToken.setCurrentAccessToken(new AccessToken("9"));
		send(3, 4, "{\"getFriends\":true}");
		assertEquals(List.of("1 0", "2 0", "3 4"),
				host.results.stream().map(r -> r.requestCode() + " " + r.ret()).toList());
	}

	@Test
	public void shareThroughTheAppCarriesCaptionTextAndUrl() throws Exception {
		ComponentName app = new ComponentName("org.example.share", "ShareActivity");
		IntentFilter filter = new IntentFilter(ShareDialog.ACTION_SHARE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registering an app for the share Intent makes canShow true, so the plug-in shares
		// through that app instead of the web dialog.
		shadowOf(host.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(host.getPackageManager()).addIntentFilterForActivity(app, filter);
		send(5, 1, "{\"text\":\"hi\",\"url\":\"https://example.com/g\",\"caption\":\"Play\"}");
		// RESULT_OK without an error counts as success, even though no post id comes back.
		Intent screen = answer(ShareDialog.ACTION_SHARE, RESULT_OK, "post_id", null);
		idle();
		// caption becomes the title, text the description and url the content URL.
		assertEquals("Play hi https://example.com/g", screen.getStringExtra("title") + " "
				+ screen.getStringExtra("description") + " " + screen.getStringExtra("url"));
		assertEquals(List.of(new Result(5, 0, null)), host.results);
	}

	@Test
	public void webShareWithoutTextOpensAndGives0WhenSharedAnd2WhenClosed() throws Exception {
		send(1, 1, "{}");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// With no text the message starts with an empty line, then the app's store page built from
		// the package name.
		assertEquals("\nhttps://play.google.com/store/apps/details?id=" + host.getPackageName(),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		send(2, 1, "{\"text\":\"hi\"}");
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("hi\n"));
		// Cancelling the dialog is a close, which the plug-in reports as 2.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertEquals(List.of(new Result(1, 0, null), new Result(2, 2, null)), host.results);
	}

	@Test
	public void needPublishGives2WithoutAPostIdAnd0WithIt() throws Exception {
		// needPublish makes a share count as done only when a post id comes back.
		host.plugin.changeConfigs(new JSONObject("{\"needPublish\":true}"));
		// Signed out, the dialog returns no post id, so the first share gives 2.
		webShare(1);
		AccessToken.setCurrentAccessToken(new AccessToken("1001"));
		webShare(2);
		assertEquals(new Result(1, 2, null), host.results.get(0));
		// Signed in, the post id is the user id, an underscore and a counter, and it comes back as
		// msg.
		assertTrue(host.results.get(1).ret() == 0 && host.results.get(1).msg().startsWith("1001_"));
	}
}
