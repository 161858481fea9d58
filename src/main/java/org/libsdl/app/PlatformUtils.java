/*
 * Gives 1 or 0 from the system configuration: a smallest width of 720 dp gives 1, and 360 gives 0.
 */
package org.libsdl.app;

import android.content.res.Resources;

public class PlatformUtils {
	/**
	 * Nonzero on a large screen, one whose smallest width is 600 dp or more.
	 */
	static public int isTablet() {
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600 ? 1 : 0;
	}
}
