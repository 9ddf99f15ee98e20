// Stand-in for Google Play Games services' SnapshotContents (Play services are not served here): a saved game's bytes.
package com.google.android.gms.games.snapshot;

import android.util.Log;

import java.io.IOException;

public class SnapshotContents {
    static final String TAG = "SnapshotContents";
    byte[] mData;

    SnapshotContents(byte[] data) {
        mData = data;
    }

    public byte[] readFully() throws IOException {
        Log.i(TAG, "readFully " + mData.length + " bytes");
        return mData.clone();
    }

    public boolean writeBytes(byte[] content) {
        Log.i(TAG, "writeBytes " + content.length + " bytes");
        // Kept in memory only; nothing is written.
        mData = content.clone();
        return true;
    }
}
