/*
 * onCreate builds the game's one FrameLayout and hands it to both managers. After that, pause,
 * resume and new intents are forwarded to AdManager, and activity results go to SocialManager.
 */
package org.libsdl.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The start: loads the native game, makes a FrameLayout its content view and hands it, with the
 * activity's lifecycle, to the ad and social managers.
 */
public class SDLActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.loadLibrary("main");
		FrameLayout layout = new FrameLayout(this);
		setContentView(layout);
		// AdManager leaves work queued on the main looper, and StartTest finds an "init" command
		// still pending after create. Because of that, SocialManager's registration with native is
		// heard before AdManager's.
		AdManager.initialiseFromJava(this, layout);
		SocialManager.initialise(this, layout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdManager.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AdManager.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SocialManager.onActivityResult(requestCode, resultCode, data);
	}
}
