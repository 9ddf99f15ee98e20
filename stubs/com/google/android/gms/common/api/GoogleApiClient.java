// Stand-in for Google Play services' GoogleApiClient (Play services are not served here), a plain sign-in service.
// It signs in when the device's AccountManager holds a Google account (type "com.google"); otherwise the connection
// fails with SIGN_IN_REQUIRED, whose resolution is the platform's screen for adding a Google account.
// Like the real client, it answers on the main thread.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play services, the added APIs change nothing here: connecting only picks the first Google
 * account found in AccountManager.
 */
public class GoogleApiClient {
    static final String TAG = "GoogleApiClient";
    static final String ACCOUNT_TYPE_GOOGLE = "com.google";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context mContext;
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;
        private final List<Api> mApis = new ArrayList<>();

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mContext = context;
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        public Builder addApi(Api api) {
            Log.i(TAG, "addApi " + api);
            mApis.add(api);
            return this;
        }

        /**
         * Play services throws IllegalStateException from build() when no API was added; this stub
         * builds with an empty list.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private final List<Api> mApis;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Account mAccount = null;

    GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = builder.mCallbacks;
        mFailedListener = builder.mFailedListener;
        mApis = builder.mApis;
    }

    public void connect() {
        Log.i(TAG, "connect " + mApis);
        if (mAccount != null) {
            Log.i(TAG, "connect: already connected as " + mAccount.name);
            return;
        }
        // Unlike the real client, calling connect() again before this runs posts a second attempt,
        // so a callback can fire twice.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE_GOOGLE);
                if (accounts.length > 0) {
                    mAccount = accounts[0];
                    Log.i(TAG, "connected as " + mAccount.name);
                    mCallbacks.onConnected(null);
                } else {
                    Intent signIn = new Intent(Settings.ACTION_ADD_ACCOUNT)
                            .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { ACCOUNT_TYPE_GOOGLE });
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn);
                    Log.i(TAG, "no Google account on the device: " + result);
                    mFailedListener.onConnectionFailed(result);
                }
            }
        });
    }

    public void disconnect() {
        Log.i(TAG, "disconnect " + (mAccount != null ? mAccount.name : "(not connected)"));
        mAccount = null;
    }

    public void reconnect() {
        Log.i(TAG, "reconnect");
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return mAccount != null;
    }
}
