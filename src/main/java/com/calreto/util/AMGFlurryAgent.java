/*
 * Collects event parameters in a static map until logEvent sends them to Flurry with the next
 * event; each logged event starts a fresh map.
 */
package com.calreto.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class AMGFlurryAgent {
	private static HashMap<String, String> mEventParams = new HashMap<String, String>();

	public static void onStartSession(Context context) {
		FlurryAgent.onStartSession(context);
	}

	public static void onEndSession(Context context) {
		FlurryAgent.onEndSession(context);
	}

	public static void logEventParam(String key, String value) {
		mEventParams.put(key, value);
	}

	public static void logEvent(String eventName, boolean timed) {
		FlurryAgent.logEvent(eventName, mEventParams, timed);
		// Replacing the map instead of clearing it leaves the map already handed to FlurryAgent
		// unchanged.
		mEventParams = new HashMap<String, String>();
	}
}
