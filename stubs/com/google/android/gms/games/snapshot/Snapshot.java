// Stand-in for Google Play Games services' Snapshot (Play services are not served here): an opened saved game.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotMetadata mMetadata;
    private final SnapshotContents mContents;

    Snapshot(String uniqueName, long lastModifiedTimestamp, byte[] data) {
        mMetadata = new SnapshotMetadata(uniqueName, lastModifiedTimestamp);
        mContents = new SnapshotContents(data);
    }

    public SnapshotMetadata getMetadata() {
        return mMetadata;
    }

    public SnapshotContents getSnapshotContents() {
        return mContents;
    }

    @Override
    public String toString() {
        return "Snapshot{" + mMetadata.mUniqueName + ", " + mContents.mData.length + " bytes}";
    }
}
