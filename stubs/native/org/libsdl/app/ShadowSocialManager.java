// Stand-in for the native game (libmain) under Robolectric: SocialManager's native methods record
// into the same list as ShadowAdManager's.
package org.libsdl.app;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SocialManager.class)
public class ShadowSocialManager {
	@Implementation
	static public void initSocialFunctionPointers() {
		ShadowAdManager.heard.add("initSocialFunctionPointers");
	}

	@Implementation
	static public void messageToNative(String message) {
		ShadowAdManager.heard.add(message);
	}
}
