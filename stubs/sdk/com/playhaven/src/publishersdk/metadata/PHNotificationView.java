// Stand-in for the PlayHaven SDK's notification badge, with no service: a plain red square that
// keeps its placement, its refreshes and whether it was cleared.
package com.playhaven.src.publishersdk.metadata;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class PHNotificationView extends View {
	public final String placement;
	public int refreshes = 0;
	public boolean cleared = false;

	public PHNotificationView(Context context, String placement) {
		super(context);
		this.placement = placement;
		setBackgroundColor(Color.RED);
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		setMinimumWidth(size);
		setMinimumHeight(size);
	}

	public void refresh() {
		refreshes++;
		cleared = false;
	}

	public void clear() {
		cleared = true;
	}
}
