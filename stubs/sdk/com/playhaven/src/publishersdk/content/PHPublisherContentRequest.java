// Stand-in for the PlayHaven SDK, with no service: a content request keeps its placement and
// delegates and counts its preloads and sends; every request made is listed. Purchases are the
// service's choice, made by calling shouldMakePurchase on the delegate a request holds.
package com.playhaven.src.publishersdk.content;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PHPublisherContentRequest {
	public interface PurchaseDelegate {
		void shouldMakePurchase(PHPublisherContentRequest request, PHPurchase purchase);
	}

	static public final List<PHPublisherContentRequest> requests = new ArrayList<>();

	public final String placement;
	public Object delegates = null;
	public int preloads = 0;
	public int sends = 0;

	public PHPublisherContentRequest(Activity activity, String placement) {
		this.placement = placement;
		requests.add(this);
	}

	public void setDelegates(Object delegates) {
		this.delegates = delegates;
	}

	public void preload() {
		preloads++;
	}

	public void send() {
		sends++;
	}
}
