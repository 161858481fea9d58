/*
 * Overriding draw rather than dispatchDraw blanks the whole WebView, background included, while it
 * keeps its place in the layout.
 */
package org.libsdl.app;

import android.content.Context;
import android.graphics.Canvas;
import android.webkit.WebView;

/**
 * The house banner's WebView; draws nothing while enabledraw is false.
 */
public class IWebView extends WebView {
	/**
	 * Set by AdManager.setViewShowStatus.
	 */
	public boolean enabledraw = true;

	public IWebView(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		if (enabledraw) {
			super.draw(canvas);
		}
	}
}
