// Stand-in for the PlayHaven SDK: a purchase that the service asks for keeps its product and the
// resolution reported back.
package com.playhaven.src.publishersdk.content;

import android.app.Activity;

public class PHPurchase {
	public enum Resolution {
		Buy,
		Cancel,
		Error,
	}

	public String product = null;
	public Resolution resolution = null;

	public void reportResolution(Resolution r, Activity activity) {
		resolution = r;
	}
}
