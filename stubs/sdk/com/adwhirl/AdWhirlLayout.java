// Stand-in for the AdWhirl SDK's banner layout, with no ad network: with a key a plain ad child is
// posted on the main looper; without one it never fills.
package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {
	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	public AdWhirlInterface adWhirlInterface = null;
	public int maxWidth = 0;
	public int maxHeight = 0;

	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
		if (keyAdWhirl != null && keyAdWhirl.length() > 0) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					View ad = new View(getContext());
					ad.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
					addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
				}
			});
		}
	}

	public void setAdWhirlInterface(AdWhirlInterface i) {
		adWhirlInterface = i;
	}

	public void setMaxWidth(int width) {
		maxWidth = width;
	}

	public void setMaxHeight(int height) {
		maxHeight = height;
	}
}
