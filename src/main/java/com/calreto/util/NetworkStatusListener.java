/*
 * Watches connectivity broadcasts and keeps the connected network type as a bit mask. It sends the
 * handler's message only when the mask changes, keeping the previous mask in mOldStateMask.
 */
package com.calreto.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public class NetworkStatusListener {
	public static int mOldStateMask = 0;
	public static int mCurStateMask = 0;

	private static Context mContext = null;
	private static Handler mHandler = null;
	private static int mWhat = 0;
	private static BroadcastReceiver mReceiver = null;

	public static void start(Context context, Handler handler, int what) {
		// Unregisters any earlier receiver first, so at most one stays registered.
		stop();
		mContext = context;
		mHandler = handler;
		mWhat = what;
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onNetworkChanged(context);
			}
		};
		mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void stop() {
		if (mReceiver != null) {
			// Uses the context saved by start, the one the receiver was registered with.
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	private static void onNetworkChanged(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// One bit per network type: type 1 gives mask 2, and no connected network gives 0.
		int mask = (netInfo != null && netInfo.isConnected()) ? (1 << netInfo.getType()) : 0;

		AMGUtil.PrintLog(String.format("NetworkStatusListener: state %d -> %d", mCurStateMask, mask));
		if (mask != mCurStateMask) {
			mOldStateMask = mCurStateMask;
			mCurStateMask = mask;
			mHandler.sendEmptyMessage(mWhat);
		}
	}
}
