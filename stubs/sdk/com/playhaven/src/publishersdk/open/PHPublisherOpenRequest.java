// Stand-in for the PlayHaven SDK, with no service: an open request keeps the token it was sent
// with in the list of those sent.
package com.playhaven.src.publishersdk.open;

import android.content.Context;

import com.playhaven.src.common.PHConfig;

import java.util.ArrayList;
import java.util.List;

public class PHPublisherOpenRequest {
	static public final List<String> sent = new ArrayList<>();

	public PHPublisherOpenRequest(Context context) {
	}

	public void send() {
		sent.add(PHConfig.token);
	}
}
