/*
 * A public flag blanks the AdWhirl layout: only the drawing of its children is skipped, so the
 * view keeps its place in the layout and its children stay attached.
 */
package org.libsdl.app;

import android.app.Activity;
import android.graphics.Canvas;

import com.adwhirl.AdWhirlLayout;

/**
 * The AdWhirl banner's layout; draws no ad while enabledraw is false.
 */
public class IAdWhirlLayout extends AdWhirlLayout {
	/**
	 * Set by AdManager.setViewShowStatus.
	 */
	public boolean enabledraw = true;

	public IAdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context, keyAdWhirl);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (enabledraw) {
			super.dispatchDraw(canvas);
		}
	}
}
