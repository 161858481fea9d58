/*
 * Checks the AdMob banner through the same path: config params, then adSetVisibility, then a
 * looper run. The tests cover the close button and targeting, the slide-out and reuse on hide and
 * show, lifecycle forwarding, and the size chosen for each screen.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AdmobBannerTest {
	static AdView showAdmob(FrameLayout layout, String... config) {
		AdManager.adSetConfigParam("defaultprovider_android", "admob");
		AdManager.adSetConfigParam("admob_id_android", "unit");
		// config is read as key, value pairs, so it must have even length.
		for (int i = 0; i < config.length; i += 2) {
			AdManager.adSetConfigParam(config[i], config[i + 1]);
		}
		AdManager.adSetVisibility(true);
		Game.idle();
		View banner = layout.getChildAt(0);
		// With the close button on, the banner is a RelativeLayout whose second child is a
		// FrameLayout holding the AdView.
		return banner instanceof AdView ? (AdView) banner : (AdView) ((FrameLayout) ((RelativeLayout) banner).getChildAt(1)).getChildAt(0);
	}

	@Test
	public void admobBannerWithCloseButtonTargetsTheUserAndShowsOnceLoaded() {
		FrameLayout layout = Game.layout(Game.start());
		// The birthday is month/day/year, so 07/04/1990 gives July 4, 1990, as checked below.
		AdView adView = showAdmob(layout, "show_close_button", "1", "UserGender", "male", "UserBirthday", "07/04/1990");
		RelativeLayout frame = (RelativeLayout) layout.getChildAt(0);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(1, adView.getChildCount());
		assertEquals(AdRequest.GENDER_MALE, adView.request.gender);
		Calendar birthday = Calendar.getInstance();
		birthday.setTime(adView.request.birthday);
		assertEquals(1990, birthday.get(Calendar.YEAR));
		assertEquals(Calendar.JULY, birthday.get(Calendar.MONTH));
		assertEquals(4, birthday.get(Calendar.DAY_OF_MONTH));
		// The close button is found by the id 112 it carries inside the frame.
		ImageView close = (ImageView) frame.findViewById(112);
		assertNotNull(close.getDrawable());
		// A click tells native, and it is the last message heard.
		close.performClick();
		assertEquals("banner_close_clicked", ShadowAdManager.heard.get(ShadowAdManager.heard.size() - 1));
	}

	@Test
	public void hidingSlidesOutAndRemovesAndShowingBringsTheSameBannerBack() {
		FrameLayout layout = Game.layout(Game.start());
		AdView adView = showAdmob(layout);
		Game.idleFor(1500);
		AdManager.adSetVisibility(false);
		Game.idle();
		// Hiding first starts an animation; the AdView is detached only after the animation has
		// run, as checked 1.5 s later.
		assertNotNull(adView.getAnimation());
		Game.idleFor(1500);
		assertNull(adView.getParent());
		AdManager.adSetVisibility(true);
		Game.idle();
		// Showing again reattaches the same AdView rather than making a new one.
		assertSame(adView, layout.getChildAt(0));
		assertEquals(View.VISIBLE, adView.getVisibility());
	}

	@Test
	public void pauseAndResumeReachTheBannerAndTerminateRemovesIt() {
		// Built with ActivityController rather than Game.start so the test can drive pause and
		// resume through SDLActivity's overrides.
		ActivityController<SDLActivity> controller = ActivityController.of(new SDLActivity()).setup();
		FrameLayout layout = Game.layout(controller.get());
		AdView adView = showAdmob(layout);
		controller.pause();
		assertTrue(adView.paused);
		controller.resume();
		assertEquals(false, adView.paused);
		// terminate both detaches the banner and destroys it.
		AdManager.terminate();
		assertEquals(0, layout.getChildCount());
		assertTrue(adView.destroyed);
	}

	@Test
	public void sizeFollowsAdmobSizeTabletAndLandscape() {
		// Each case is qualifiers, admob_size_android and expected size. iab_mrect and
		// iab_leaderboard take effect only on a sw600dp landscape screen; on a phone, or on a
		// tablet in portrait, they give BANNER.
		String[][] cases = {
				{"", "banner", "BANNER"}, {"", "smart_banner", "SMART_BANNER"}, {"", "iab_mrect", "BANNER"},
				{"sw600dp-w960dp-h600dp-land", "iab_mrect", "MEDIUM_RECTANGLE"},
				{"sw600dp-w960dp-h600dp-land", "iab_leaderboard", "LEADERBOARD"},
				{"sw600dp-w600dp-h960dp-port", "iab_leaderboard", "BANNER"},
		};
		for (String[] c : cases) {
			// Qualifiers persist across iterations. The first three cases therefore run on the
			// default screen, and the last case replaces the landscape setting with portrait.
			if (c[0].length() > 0) {
				RuntimeEnvironment.setQualifiers(c[0]);
			}
			AdView adView = showAdmob(Game.layout(Game.start()), "admob_size_android", c[1]);
			assertEquals(c[0] + " " + c[1], c[2], sizeName(adView.getAdSize()));
		}
	}

	/**
	 * Sizes are compared by identity, and anything that is not one of the first three reads as
	 * LEADERBOARD.
	 */
	static String sizeName(AdSize size) {
		return size == AdSize.BANNER ? "BANNER" : size == AdSize.SMART_BANNER ? "SMART_BANNER" : size == AdSize.MEDIUM_RECTANGLE ? "MEDIUM_RECTANGLE" : "LEADERBOARD";
	}

	@Test
	public void genderAndBirthdayTargetingRules() {
		// A gender other than male is sent as female.
		assertEquals(AdRequest.GENDER_FEMALE, showAdmob(Game.layout(Game.start()), "UserGender", "other").request.gender);
		// A birthday without slashes leaves birthday null, and gender stays 0 because no
		// UserGender was given.
		AdView adView = showAdmob(Game.layout(Game.start()), "UserBirthday", "1990");
		assertEquals(0, adView.request.gender);
		assertNull(adView.request.birthday);
		// A slashed date with a non-numeric part throws NumberFormatException out of showAdmob.
		assertThrows(NumberFormatException.class, () -> showAdmob(Game.layout(Game.start()), "UserBirthday", "July/4/1990"));
	}
}
