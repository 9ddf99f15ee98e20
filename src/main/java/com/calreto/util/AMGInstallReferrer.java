/*
 * Stores the install referrer broadcast's "referrer" extra in private preferences. getExecParam
 * reads the "exec" value out of it, and clearReferrer removes it.
 */
package com.calreto.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class AMGInstallReferrer extends BroadcastReceiver {
	private static final String TAG = "AMGInstallReferrer";
	private static final String PREF_NAME = "amg.installreferrer";
	private static final String PREF_REFERRER = "referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		Log.d(TAG, "onReceive: " + referrer);
		if (referrer != null)
			getPrefs(context).edit().putString(PREF_REFERRER, referrer).commit();
	}

	public static String getExecParam(Context context) {
		String referrer = getPrefs(context).getString(PREF_REFERRER, "");
		if (referrer.length() == 0)
			return "";

		// Prefixing a dummy URL lets Uri parse the referrer as a query string: "exec=abc&x=1"
		// gives "abc", and a missing exec gives "".
		String exec = Uri.parse("http://host?" + referrer).getQueryParameter("exec");
		return exec != null ? exec : "";
	}

	public static void clearReferrer(Context context) {
		Log.d(TAG, "clearReferrer");
		getPrefs(context).edit().remove(PREF_REFERRER).commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
