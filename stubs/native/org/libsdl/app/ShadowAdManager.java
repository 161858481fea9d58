// Stand-in for the native game (libmain) under Robolectric: AdManager's native methods record, in
// order, the registration of the function pointers and each message sent to native.
package org.libsdl.app;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(AdManager.class)
public class ShadowAdManager {
	/**
	 * What native heard from AdManager and SocialManager, oldest first.
	 */
	static public final List<String> heard = new ArrayList<>();

	@Implementation
	static public void initAdManagerFunctionPointers() {
		heard.add("initAdManagerFunctionPointers");
	}

	@Implementation
	static public void messageToNative(String message) {
		heard.add(message);
	}
}
