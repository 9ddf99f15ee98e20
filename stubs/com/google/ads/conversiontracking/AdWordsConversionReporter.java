// Stand-in for Google's AdWords conversion tracking SDK (not served here): it logs what it is given
// (tag "AdWordsConversion").
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public final class AdWordsConversionReporter {
    private static final String TAG = "AdWordsConversion";

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        Log.i(TAG, "reportWithConversionId " + conversionId + " " + label + " " + value + " repeatable=" + isRepeatable);
    }

    public static void registerReferrer(Context context, Uri uri) {
        Log.i(TAG, "registerReferrer " + uri);
    }
}
