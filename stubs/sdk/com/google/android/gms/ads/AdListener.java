// Stand-in for the AdMob SDK (not served on Maven Central): the callbacks of AdView and InterstitialAd.
package com.google.android.gms.ads;

/**
 * The SDK's AdListener also has onAdOpened, onAdClosed and onAdLeftApplication, which this stub
 * lacks.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
