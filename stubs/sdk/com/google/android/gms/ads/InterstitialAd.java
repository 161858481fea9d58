// Stand-in for the AdMob SDK's full-screen ad, with no ad network: a load on the main looper
// succeeds when an ad unit id is set, else fails; show() marks it shown. The last one made is kept.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	static public InterstitialAd last = null;

	private String adUnitId = null;
	private AdListener adListener = null;
	private boolean loaded = false;
	public boolean shown = false;

	public InterstitialAd(Context context) {
		last = this;
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A missing ad unit id fails the load with code 1 here, where the SDK's loadAd
				// throws IllegalStateException instead.
				loaded = adUnitId != null && adUnitId.length() > 0;
				if (adListener != null) {
					if (loaded) {
						adListener.onAdLoaded();
					} else {
						adListener.onAdFailedToLoad(1);
					}
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			shown = true;
		}
	}
}
