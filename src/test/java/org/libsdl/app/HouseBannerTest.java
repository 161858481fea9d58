/*
 * Checks the house banner, which shows when no provider is set. Showing loads the ad server URL
 * into an IWebView, and the title of the page that finishes decides what happens next. Game.page
 * plays the ad server each time: a ps size title shows the banner, redirect: titles hand over or
 * remove it, and errors, unknown titles and timeouts have their own outcomes.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HouseBannerTest {
	/**
	 * The bundled page that the offline provider and redirect:offline both load.
	 */
	static final String OFFLINE_PAGE = "file:///android_asset/ads/offline.html";

	static IWebView showHouseBanner(FrameLayout layout) {
		AdManager.adSetVisibility(true);
		Game.idle();
		return (IWebView) layout.getChildAt(0);
	}

	@Test
	public void houseBannerAsksAdServerAndSlidesInItsPage() {
		FrameLayout layout = Game.layout(Game.start());
		// Milliseconds, as the animation duration checked below shows.
		AdManager.adSetConfigParam("transitionduration", "400");
		IWebView web = showHouseBanner(layout);
		String url = shadowOf(web).getLastLoadedUrl();
		// The request carries platform, package and version, then further parameters, then screen
		// width and height.
		assertTrue(url, url.matches("http://localhost:8080/adserver\\?platform=google&app=org\\.libsdl\\.app&ver=1\\.0&.*&sw=\\d+&sh=\\d+"));
		assertFalse(web.enabledraw);
		// The title ps 300x50 makes the banner 300 px wide and lets it draw, animating over
		// transitionduration.
		Game.page(web, "ps 300x50");
		assertEquals(300, web.getLayoutParams().width);
		assertTrue(web.enabledraw);
		assertEquals(400, web.getAnimation().getDuration());
	}

	@Test
	public void redirectsGoWhereTheCodeSendsThem() {
		// admob, adwhirl, ext1 and ext2 all end with an AdView as child 0. admob_id is set so
		// AdMob has a unit.
		for (String redirect : new String[] {"redirect:admob", "redirect:adwhirl", "redirect:ext1", "redirect:ext2"}) {
			FrameLayout layout = Game.layout(Game.start());
			AdManager.adSetConfigParam("admob_id", "unit");
			Game.page(showHouseBanner(layout), redirect);
			assertTrue(redirect, layout.getChildAt(0) instanceof AdView);
		}
		FrameLayout layout = Game.layout(Game.start());
		// noad removes the banner, and offline loads the bundled page in a WebView.
		Game.page(showHouseBanner(layout), "redirect:noad");
		assertEquals(0, layout.getChildCount());
		layout = Game.layout(Game.start());
		Game.page(showHouseBanner(layout), "redirect:offline");
		assertEquals(OFFLINE_PAGE, shadowOf((IWebView) layout.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void failuresFallBackByOfflinebehaviourOnlyOnce() {
		FrameLayout layout = Game.layout(Game.start());
		IWebView web = showHouseBanner(layout);
		// A load error on the current URL swaps in the offline page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no network", shadowOf(web).getLastLoadedUrl());
		Game.idle();
		assertEquals(OFFLINE_PAGE, shadowOf((IWebView) layout.getChildAt(0)).getLastLoadedUrl());

		layout = Game.layout(Game.start());
		// A title that is neither a size nor a redirect removes the banner rather than loading the
		// offline page.
		Game.page(showHouseBanner(layout), "Deals of the day x2");
		assertEquals(0, layout.getChildCount());

		layout = Game.layout(Game.start());
		// timeout is in milliseconds: the unanswered banner is still there at 800 ms and gone by
		// 1100.
		AdManager.adSetConfigParam("timeout", "1000");
		showHouseBanner(layout);
		Game.idleFor(800);
		assertEquals(1, layout.getChildCount());
		Game.idleFor(300);
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void offlineProviderShowsTheBundledPage() throws Exception {
		SDLActivity activity = Game.start();
		AdManager.adSetConfigParam("defaultprovider_android", "offline");
		IWebView web = showHouseBanner(Game.layout(activity));
		assertEquals(OFFLINE_PAGE, shadowOf(web).getLastLoadedUrl());
		// Opening the asset shows the page the offline provider loads is really bundled; it is
		// closed straight away.
		activity.getAssets().open("ads/offline.html").close();
		assertFalse(web.enabledraw);
		// Even the local page draws only once it has finished loading.
		shadowOf(web).getWebViewClient().onPageFinished(web, OFFLINE_PAGE);
		Game.idle();
		assertTrue(web.enabledraw);
	}

	@Test
	public void configParamsParseNumbersAndAdmobIdsFallBack() {
		Game.start();
		for (String key : new String[] {"enable", "timeout", "transitionduration", "adwhirl_check_timeout"}) {
			// Numeric params are parsed as they are set, so a non-number throws at once.
			assertThrows(key, NumberFormatException.class, () -> AdManager.adSetConfigParam(key, "fast"));
		}
		// The interstitial id is looked up most specific first: admob_interstitial_id_android,
		// then admob_interstitial_id, admob_id_android and admob_id. The banner id uses only the
		// last two, in that order.
		assertEquals("", AdManager.getAdmobID());
		AdManager.adSetConfigParam("admob_id", "generic");
		assertEquals("generic", AdManager.getAdmobInterstitialID());
		AdManager.adSetConfigParam("admob_id_android", "android");
		assertEquals("android", AdManager.getAdmobID());
		assertEquals("android", AdManager.getAdmobInterstitialID());
		AdManager.adSetConfigParam("admob_interstitial_id", "interstitial");
		assertEquals("interstitial", AdManager.getAdmobInterstitialID());
		AdManager.adSetConfigParam("admob_interstitial_id_android", "interstitial_android");
		assertEquals("interstitial_android", AdManager.getAdmobInterstitialID());

		// With enable at 0, adSetVisibility posts no show command.
		AdManager.adSetConfigParam("enable", "0");
		AdManager.adSetVisibility(true);
		assertFalse(AdManager.commandHandler.hasMessages(0, "show"));
	}
}
