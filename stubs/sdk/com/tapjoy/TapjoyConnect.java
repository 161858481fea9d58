// Stand-in for the Tapjoy SDK, with no service: the connection keeps its ids, the user id, the
// actions completed and how often the offers were shown.
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TapjoyConnect {
	static private TapjoyConnect instance = null;

	public final String appID;
	public final String secretKey;
	public String userID = null;
	public final List<String> actions = new ArrayList<>();
	public int offersShown = 0;

	private TapjoyConnect(String appID, String secretKey) {
		this.appID = appID;
		this.secretKey = secretKey;
	}

	static public void requestTapjoyConnect(Context context, String appID, String secretKey) {
		instance = new TapjoyConnect(appID, secretKey);
	}

	static public TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String id) {
		userID = id;
	}

	public void actionComplete(String actionID) {
		actions.add(actionID);
	}

	public void showOffers() {
		offersShown++;
	}
}
