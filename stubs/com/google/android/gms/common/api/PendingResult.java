// Stand-in for Google Play services' PendingResult (Play services are not served here): a call's answer, ready at once.
package com.google.android.gms.common.api;

import android.util.Log;

public class PendingResult<R> {
    static final String TAG = "PendingResult";
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        Log.i(TAG, "await " + mResult);
        return mResult;
    }
}
