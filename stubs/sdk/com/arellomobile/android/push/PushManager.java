// Stand-in for the Pushwoosh SDK, with no push service: the intent extras a push arrives under, and
// a manager that keeps its ids and whether it started.
package com.arellomobile.android.push;

import android.content.Context;

public class PushManager {
	static public final String PUSH_RECEIVE_EVENT = "PUSH_RECEIVE_EVENT";
	static public final String REGISTER_EVENT = "REGISTER_EVENT";
	static public final String UNREGISTER_EVENT = "UNREGISTER_EVENT";
	static public final String REGISTER_ERROR_EVENT = "REGISTER_ERROR_EVENT";
	static public final String UNREGISTER_ERROR_EVENT = "UNREGISTER_ERROR_EVENT";

	static public PushManager started = null;

	public final String appId;
	public final String senderId;

	public PushManager(Context context, String appId, String senderId) {
		this.appId = appId;
		this.senderId = senderId;
	}

	public void onStartup(Context context) {
		started = this;
	}
}
