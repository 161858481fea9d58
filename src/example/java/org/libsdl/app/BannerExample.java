/*
 * main runs the class through JUnitCore because SDLActivity can only be hosted under a Robolectric
 * runner. run then drives the same helpers the tests use, Game and
 * HouseBannerTest.showHouseBanner, so what it prints follows those helpers and AdManager.
 */
package org.libsdl.app;

import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Example, not a test: starts SDLActivity under Robolectric, plays the native game showing the
 * banner and the ad server answering a 300 px wide house ad, and prints what native heard and
 * what the banner shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(BannerExample.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// The exit status is 0 only when the run had no failure, so a script can tell a broken run
		// from one that merely printed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() {
		FrameLayout layout = Game.layout(Game.start());
		IWebView web = HouseBannerTest.showHouseBanner(layout);
		System.out.println("banner asks: " + shadowOf(web).getLastLoadedUrl());
		Game.page(web, "ps 300x50");
		Game.idleFor(2000);
		// The banner counts as drawn only if enabledraw is set and the banner is still the
		// layout's child; a banner that was removed reads as hidden.
		System.out.println("banner shows: \"" + web.getTitle() + "\", " + web.getLayoutParams().width + " px wide, "
				+ (web.enabledraw && web.getParent() == layout ? "drawn" : "hidden"));
		for (String message : ShadowAdManager.heard) {
			System.out.println("native heard: " + message);
		}
	}
}
