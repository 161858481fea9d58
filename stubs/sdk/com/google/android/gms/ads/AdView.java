// Stand-in for the AdMob SDK's banner, with no ad network: a load on the main looper fills it with
// a plain view of its size when an ad unit id is set, else fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdSize adSize = AdSize.BANNER;
	private String adUnitId = null;
	private AdListener adListener = null;
	public AdRequest request = null;
	public boolean paused = false;
	public boolean destroyed = false;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		adSize = size;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest adRequest) {
		request = adRequest;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId != null && adUnitId.length() > 0) {
					float density = getResources().getDisplayMetrics().density;
					View ad = new View(getContext());
					ad.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
					addView(ad, new LayoutParams(adSize.width < 0 ? LayoutParams.MATCH_PARENT : (int) (adSize.width * density), (int) (adSize.height * density)));
					if (adListener != null) {
						adListener.onAdLoaded();
					}
				} else if (adListener != null) {
					adListener.onAdFailedToLoad(1);
				}
			}
		});
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void destroy() {
		destroyed = true;
	}
}
