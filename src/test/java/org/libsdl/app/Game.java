package org.libsdl.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Plays the native game and the ad server for the tests: starts SDLActivity, runs the main looper
 * and answers the house banner's page.
 */
final class Game {
	static SDLActivity start() {
		// heard is static and outlives activities, so it is cleared before each start.
		ShadowAdManager.heard.clear();
		return Robolectric.buildActivity(SDLActivity.class).setup().get();
	}

	static FrameLayout layout(Activity activity) {
		// SDLActivity's FrameLayout is the only child of the content view.
		return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		// Advances the looper clock by millis and runs every task that falls due, delayed ones
		// included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void page(WebView web, String title) {
		// The entry goes into the WebView's history before the client hears the page finished, as
		// a real load would order them. idle then runs whatever the client posted.
		shadowOf(web).pushEntryToHistory(title);
		shadowOf(web).getWebViewClient().onPageFinished(web, title);
		idle();
	}
}
