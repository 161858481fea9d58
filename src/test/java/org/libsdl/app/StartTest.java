/*
 * Checks what starting the activity does before the looper runs, and what a second
 * AdManager.initialise resets.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startHoldsItsLayoutReadsAdsJsonAndPostsInit() {
		ShadowAdManager.heard.clear();
		// Uses create alone, without setup or idle, so work AdManager posts stays queued. The
		// layout and config already exist, and init is pending, while SocialManager has already
		// registered with native.
		SDLActivity activity = Robolectric.buildActivity(SDLActivity.class).create().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof FrameLayout);
		assertEquals("http://localhost:8080/adserver", AdManager.GetConfigString("adserver", null));
		assertTrue(AdManager.commandHandler.hasMessages(0, "init"));
		assertEquals(Arrays.asList("initSocialFunctionPointers"), ShadowAdManager.heard);
	}

	@Test
	public void initialiseGivesFreshStateAndRegistersNative() {
		SDLActivity activity = Game.start();
		AdManager.adSetConfigParam("banner_pos", "top");
		// Initialising again drops config set since start, so banner_pos falls back to the default
		// given. It then registers AdManager's pointers with native, after social's registration.
		AdManager.initialise(activity, Game.layout(activity));
		assertEquals("none", AdManager.GetConfigString("banner_pos", "none"));
		assertEquals(Arrays.asList("initSocialFunctionPointers", "initAdManagerFunctionPointers"), ShadowAdManager.heard);
	}
}
