/*
 * Wraps a GoogleApiClient for Play Games sign-in. setup must be called first: it builds the client
 * with the Games API when the CLIENT_GAMES bit is set, and every connect, sign-out or reconnect
 * call dereferences that client. Connection outcomes arrive in onConnected or onConnectionFailed.
 * A failure during a user-requested sign-in that has a resolution starts the resolution screen
 * under RC_RESOLVE; the activity must forward its result to onActivityResult, which reconnects or
 * gives up. Each outcome ends in a single listener call.
 */
package com.calreto.gpg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

// Signs in to Google Play Games services for AMGGPGWrapper and keeps its GoogleApiClient.
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Tag for every log line of this class, debug and otherwise.
	 */
	static final String TAG = "GameHelper";

	// Request code of the sign-in resolution (RC_RESOLVE of AMG and AMGGPGWrapper)
	static final int RC_RESOLVE = 5000;

	// Client flag: games
	public static final int CLIENT_GAMES = 1;

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	// Why a sign-in failed: the service's error code and, when the user answered a resolution, its result code.
	public static class SignInFailureReason {
		/**
		 * Marks a failure where no resolution screen was answered, so toString omits the result
		 * code. For example (4, -100) prints "sign-in failed with error 4", while (4, 0) adds ",
		 * resolution answered 0".
		 */
		public static final int NO_ACTIVITY_RESULT_CODE = -100;
		int mServiceErrorCode;
		int mActivityResultCode;

		public SignInFailureReason(int serviceErrorCode, int activityResultCode) {
			mServiceErrorCode = serviceErrorCode;
			mActivityResultCode = activityResultCode;
		}

		@Override
		public String toString() {
			return "sign-in failed with error " + mServiceErrorCode
					+ (mActivityResultCode == NO_ACTIVITY_RESULT_CODE ? "" : ", resolution answered " + mActivityResultCode);
		}
	}

	Activity mActivity = null;
	/**
	 * Bit mask of client flags tested in setup.
	 */
	int mRequestedClients;
	GoogleApiClient mGoogleApiClient = null;
	GameHelperListener mListener = null;
	boolean mDebugLog = false;

	// the user asked to sign in: a failure with a resolution is then resolved
	boolean mUserInitiatedSignIn = false;
	// the last failed connection
	ConnectionResult mConnectionResult = null;
	/**
	 * Non-null only after giveUp; cleared by a new user sign-in or a successful connection.
	 */
	SignInFailureReason mSignInFailureReason = null;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	void debugLog(String message) {
		if (mDebugLog) Log.d(TAG, message);
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		debugLog("setup: clients " + mRequestedClients);

		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		if ((mRequestedClients & CLIENT_GAMES) != 0) {
			builder.addApi(Games.API);
		}
		mGoogleApiClient = builder.build();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	/**
	 * Keeps the newest activity, which later resolution screens and dialogs use, then starts an
	 * automatic connect. A failure here is never resolved, because mUserInitiatedSignIn is false.
	 */
	public void onStart(Activity activity) {
		mActivity = activity;
		debugLog("onStart: connecting");
		mGoogleApiClient.connect();
	}

	public void beginUserInitiatedSignIn() {
		// When already connected, the listener hears of success at once and no connect is made.
		if (isSignedIn()) {
			debugLog("beginUserInitiatedSignIn: already signed in");
			notifyListener(true);
			return;
		}
		debugLog("beginUserInitiatedSignIn: connecting");
		mUserInitiatedSignIn = true;
		mSignInFailureReason = null;
		mGoogleApiClient.connect();
	}

	public void signOut() {
		// Quietly returns when not connected, because Games.signOut needs a connected client.
		if (!isSignedIn()) {
			debugLog("signOut: not signed in");
			return;
		}
		debugLog("signOut");
		Games.signOut(mGoogleApiClient);
		mGoogleApiClient.disconnect();
	}

	public void reconnectClient() {
		debugLog("reconnectClient");
		mGoogleApiClient.reconnect();
	}

	// No multiplayer client is connected here, so no invitation comes with a sign-in.
	public String getInvitationId() {
		return null;
	}

	public boolean hasSignInError() {
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError() {
		return mSignInFailureReason;
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE) return;

		debugLog("onActivityResult: resolution answered " + responseCode);
		if (responseCode == Activity.RESULT_OK) {
			mGoogleApiClient.connect();
		} else {
			// mConnectionResult holds the failure that started this resolution, so the given-up
			// reason carries both its error code and the user's answer.
			giveUp(new SignInFailureReason(mConnectionResult.getErrorCode(), responseCode));
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected: signed in");
		// Resets the sign-in state so a later failure is not treated as user-requested and no
		// stale reason remains.
		mUserInitiatedSignIn = false;
		mConnectionResult = null;
		mSignInFailureReason = null;
		notifyListener(true);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed: " + result);
		mConnectionResult = result;

		// A resolution screen is shown only when the user asked to sign in; automatic connects
		// fail straight to giveUp.
		if (mUserInitiatedSignIn && result.hasResolution()) {
			try {
				result.startResolutionForResult(mActivity, RC_RESOLVE);
			} catch (IntentSender.SendIntentException e) {
				Log.e(TAG, "onConnectionFailed: resolution could not start", e);
				giveUp(new SignInFailureReason(result.getErrorCode(), SignInFailureReason.NO_ACTIVITY_RESULT_CODE));
			}
		} else {
			giveUp(new SignInFailureReason(result.getErrorCode(), SignInFailureReason.NO_ACTIVITY_RESULT_CODE));
		}
	}

	void giveUp(SignInFailureReason reason) {
		mUserInitiatedSignIn = false;
		mSignInFailureReason = reason;
		Log.w(TAG, "sign-in failed: " + reason);
		notifyListener(false);
	}

	/**
	 * With no listener set, outcomes are only logged.
	 */
	void notifyListener(boolean success) {
		if (mListener == null) return;
		if (success) mListener.onSignInSucceeded();
		else mListener.onSignInFailed();
	}

	/**
	 * Built on the activity last passed in; the OK button has no listener, so it only closes the
	 * dialog.
	 */
	public Dialog makeSimpleDialog(String text) {
		return new AlertDialog.Builder(mActivity).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
	}

	public Dialog makeSimpleDialog(String title, String text) {
		return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
	}
}
