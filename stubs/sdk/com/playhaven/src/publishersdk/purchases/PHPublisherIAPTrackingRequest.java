// Stand-in for the PlayHaven SDK, with no service: each purchase tracked is kept in order.
package com.playhaven.src.publishersdk.purchases;

import android.app.Activity;

import com.playhaven.src.publishersdk.content.PHPurchase;

import java.util.ArrayList;
import java.util.List;

public class PHPublisherIAPTrackingRequest {
	static public final List<PHPurchase> sent = new ArrayList<>();

	private final PHPurchase purchase;

	public PHPublisherIAPTrackingRequest(Activity activity, PHPurchase purchase) {
		this.purchase = purchase;
	}

	public void send() {
		sent.add(purchase);
	}
}
