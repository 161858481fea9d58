/*
 * Drives the AdWhirl banner through config params and adSetVisibility, whose show command runs
 * only when the looper does. Looper time then stands in for the banner's polling for a filled ad
 * and for its fallback timeout.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdWhirlBannerTest {
	static IAdWhirlLayout showAdwhirl(FrameLayout layout) {
		// The provider must be set before adSetVisibility. idle runs the posted show command,
		// which makes the banner child 0.
		AdManager.adSetConfigParam("defaultprovider_android", "adwhirl");
		AdManager.adSetVisibility(true);
		Game.idle();
		return (IAdWhirlLayout) layout.getChildAt(0);
	}

	@Test
	public void adwhirlBannerIsPolledUntilFilledThenShown() {
		FrameLayout layout = Game.layout(Game.start());
		AdManager.adSetConfigParam("adwhirl_key_android", "key");
		IAdWhirlLayout adwhirl = showAdwhirl(layout);
		// The banner is allowed up to twice the layout's width.
		assertEquals(layout.getWidth() * 2, adwhirl.maxWidth);
		assertFalse(adwhirl.enabledraw);
		// One second of looper time is enough for the banner to find its filled child and start
		// drawing.
		Game.idleFor(1000);
		assertEquals(1, adwhirl.getChildCount());
		assertTrue(adwhirl.enabledraw);
		assertEquals(View.VISIBLE, adwhirl.getVisibility());
	}

	@Test
	public void unfilledAdwhirlFallsBackAfterItsCheckTimeout() {
		FrameLayout layout = Game.layout(Game.start());
		// With the value 2, the banner is still AdWhirl after 2500 ms but has been replaced by the
		// offline page by 3500 ms.
		AdManager.adSetConfigParam("adwhirl_check_timeout", "2");
		showAdwhirl(layout);
		Game.idleFor(2500);
		assertTrue(layout.getChildAt(0) instanceof IAdWhirlLayout);
		Game.idleFor(1000);
		assertEquals(HouseBannerTest.OFFLINE_PAGE, shadowOf((IWebView) layout.getChildAt(0)).getLastLoadedUrl());
	}
}
