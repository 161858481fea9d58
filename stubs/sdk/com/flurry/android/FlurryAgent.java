// Stand-in for the Flurry analytics SDK, with no service: keeps the session and the events logged.
package com.flurry.android;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class FlurryAgent {
	static public String sessionKey = null;
	static public boolean sessionActive = false;
	static public final Map<String, Map<String, String>> events = new LinkedHashMap<>();
	static public final Set<String> timedEvents = new HashSet<>();

	static public void onStartSession(Context context, String apiKey) {
		sessionKey = apiKey;
		sessionActive = true;
	}

	static public void onEndSession(Context context) {
		sessionActive = false;
	}

	static public void logEvent(String eventId) {
		logEvent(eventId, new HashMap<String, String>(), false);
	}

	static public void logEvent(String eventId, Map<String, String> parameters) {
		logEvent(eventId, parameters, false);
	}

	static public void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		// Logging an event id again replaces its earlier parameters here, where Flurry records
		// each logged event on its own.
		events.put(eventId, parameters);
		if (timed) {
			timedEvents.add(eventId);
		}
	}

	static public void endTimedEvent(String eventId) {
		timedEvents.remove(eventId);
	}
}
