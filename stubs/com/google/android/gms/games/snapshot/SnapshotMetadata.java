// Stand-in for Google Play Games services' SnapshotMetadata (Play services are not served here): a saved game's name and time.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    final String mUniqueName;
    final long mLastModifiedTimestamp;

    SnapshotMetadata(String uniqueName, long lastModifiedTimestamp) {
        mUniqueName = uniqueName;
        mLastModifiedTimestamp = lastModifiedTimestamp;
    }

    public long getLastModifiedTimestamp() {
        return mLastModifiedTimestamp;
    }
}
