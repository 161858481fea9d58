/*
 * Checks SocialManager's Facebook commands, with the test acting as both native and Facebook. Each
 * FB* call is posted and run by Game.idle. Sign-in is answered by replying to the activity it
 * starts for result. Native's replies are read from heard as FB:<event> strings. Parameters and
 * results pass through SocSetConfigParam and SocGetConfigParam, with | separating fields.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	/**
	 * SocialManager stores this token as FBAccessToken and turns expires_in into a positive
	 * FBAccessExpires.
	 */
	static final Intent SIGNED_IN = new Intent().putExtra("access_token", "token").putExtra("expires_in", "3600");

	/**
	 * Starts the game signed out: the Facebook session outlives each start.
	 */
	static SDLActivity start() {
		SDLActivity activity = Game.start();
		// Logout is posted, so idle runs it before heard is cleared of the FB:LoggedOut it sends.
		SocialManager.FBLogout();
		Game.idle();
		ShadowAdManager.heard.clear();
		return activity;
	}

	static Intent signIn(SDLActivity activity, int resultCode, Intent data) {
		SocialManager.FBLogin();
		Game.idle();
		// The started intent is answered through the shadow, which delivers the result to
		// SDLActivity.onActivityResult and on to SocialManager.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, resultCode, data);
		return request;
	}

	@Test
	public void configReadsEmptyWhenMissingAndEnableGatesCommands() {
		SDLActivity activity = start();
		assertEquals("", SocialManager.SocGetConfigParam("FBAppID"));
		SocialManager.SocSetConfigParam("FBAppID", "app");
		assertEquals("app", SocialManager.SocGetConfigParam("FBAppID"));
		// enable must parse as a number, so yes throws.
		assertThrows(NumberFormatException.class, () -> SocialManager.SocSetConfigParam("enable", "yes"));
		// With enable at 0, no command starts an activity or tells native anything.
		SocialManager.SocSetConfigParam("enable", "0");
		SocialManager.FBLogin();
		SocialManager.FBRequest();
		Game.idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(ShadowAdManager.heard.isEmpty());
	}

	@Test
	public void socInitRestoresTheStoredTokenAndReportsLoggedIn() {
		SDLActivity activity = start();
		SocialManager.SocSetConfigParam("FBAccessToken", "stored");
		// With this stored token and expiry, SocInit and FBLogin each report FB:LoggedIn and no
		// sign-in activity starts.
		SocialManager.SocSetConfigParam("FBAccessExpires", "4102444800000");
		SocialManager.SocInit();
		Game.idle();
		SocialManager.FBLogin();
		Game.idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(Arrays.asList("FB:LoggedIn", "FB:LoggedIn"), ShadowAdManager.heard);
		SocialManager.SocSetConfigParam("FBAccessExpires", "tomorrow");
		// getMessage runs a command by name at once; fbinit parses FBAccessExpires as a number and
		// throws on a word.
		assertThrows(NumberFormatException.class, () -> SocialManager.getMessage("fbinit"));
	}

	@Test
	public void fbLoginSignsInStoresTheTokenAndAnswersAtOnceWhileValid() {
		SDLActivity activity = start();
		// The comma list is passed unchanged as the sign-in request's scope extra.
		SocialManager.SocSetConfigParam("FBPermissions", "email,user_likes");
		Intent request = signIn(activity, Activity.RESULT_OK, SIGNED_IN);
		assertEquals("email,user_likes", request.getStringExtra("scope"));
		assertEquals("token", SocialManager.SocGetConfigParam("FBAccessToken"));
		assertTrue(Long.parseLong(SocialManager.SocGetConfigParam("FBAccessExpires")) > 0);
		SocialManager.FBLogin();
		Game.idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// Sign-in reports AuthComplete and then LoggedIn. A later login while the token is valid
		// answers LoggedIn without starting an activity.
		assertEquals(Arrays.asList("FB:AuthComplete", "FB:LoggedIn", "FB:LoggedIn"), ShadowAdManager.heard);
		// Set to 1, this key makes FBLogin start sign-in even while the token is valid.
		SocialManager.SocSetConfigParam("FBForeceLogin", "1");
		SocialManager.FBLogin();
		Game.idle();
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void cancelledAndFailedSignInsAreReported() {
		SDLActivity activity = start();
		// A cancelled result gives AuthCancel, OK with an error extra gives AuthFBError, and
		// RESULT_FIRST_USER gives AuthError. None of them stores a token.
		signIn(activity, Activity.RESULT_CANCELED, null);
		signIn(activity, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
		signIn(activity, Activity.RESULT_FIRST_USER, null);
		assertEquals(Arrays.asList("FB:AuthCancel", "FB:AuthFBError", "FB:AuthError"), ShadowAdManager.heard);
		assertEquals("", SocialManager.SocGetConfigParam("FBAccessToken"));
	}

	@Test
	public void fbDialogJoinsItsResultAndDropsAnUnpairedKey() {
		start();
		// Dialog params are the dialog name, then key|value pairs. The trailing link has no value
		// and is dropped, so the result is name=Hi.
		SocialManager.SocSetConfigParam("FBDialogParams", "feed|name|Hi|link");
		SocialManager.FBDialog();
		Game.idle();
		assertEquals("name=Hi", SocialManager.SocGetConfigParam("FBLastDialogResult"));
		assertEquals(Collections.singletonList("FB:DialogComplete"), ShadowAdManager.heard);
	}

	@Test
	public void fbRequestAnswersWhileSignedIn() throws Exception {
		signIn(start(), Activity.RESULT_OK, SIGNED_IN);
		ShadowAdManager.heard.clear();
		// Request params are path, method, then key|value pairs; this Facebook echoes them as JSON
		// in FBLastResult.
		SocialManager.SocSetConfigParam("FBRequestParams", "me|GET|fields|id");
		SocialManager.FBRequest();
		Game.idle();
		JSONObject answer = new JSONObject(SocialManager.SocGetConfigParam("FBLastResult"));
		assertEquals("me", answer.getString("path"));
		assertEquals("GET", answer.getString("method"));
		assertEquals("id", answer.getJSONObject("params").getString("fields"));
		assertEquals(Collections.singletonList("FB:RequestComplete"), ShadowAdManager.heard);
	}

	@Test
	public void fbRequestRules() throws Exception {
		SDLActivity activity = start();
		// While signed out, a request reports RequestFBError. With fewer than two fields,
		// getMessage reports InvalidRequest at once, without idle.
		SocialManager.SocSetConfigParam("FBRequestParams", "me|GET");
		SocialManager.FBRequest();
		Game.idle();
		SocialManager.SocSetConfigParam("FBRequestParams", "me");
		SocialManager.getMessage("fbrequest");
		assertEquals(Arrays.asList("FB:RequestFBError", "FB:InvalidRequest"), ShadowAdManager.heard);
		signIn(activity, Activity.RESULT_OK, SIGNED_IN);
		// The word null as the path gives a JSON null path.
		SocialManager.SocSetConfigParam("FBRequestParams", "null|POST");
		SocialManager.FBRequest();
		Game.idle();
		assertTrue(new JSONObject(SocialManager.SocGetConfigParam("FBLastResult")).isNull("path"));
	}

	@Test
	public void fbLogoutEndsTheSessionAndClearsTheToken() {
		SDLActivity activity = start();
		signIn(activity, Activity.RESULT_OK, SIGNED_IN);
		ShadowAdManager.heard.clear();
		// Logout clears the stored token and reports LoggedOut, and the next login starts sign-in
		// again.
		SocialManager.FBLogout();
		Game.idle();
		assertEquals("", SocialManager.SocGetConfigParam("FBAccessToken"));
		assertEquals(Collections.singletonList("FB:LoggedOut"), ShadowAdManager.heard);
		SocialManager.FBLogin();
		Game.idle();
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
