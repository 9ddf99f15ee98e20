// Stand-in for Google Play Games services' Snapshots (Play services are not served here): a game's server keeping
// one saved game a name, in memory. It opens, commits and (having no second version) resolves without conflict.
package com.google.android.gms.games.snapshot;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;

public class Snapshots {
    static final String TAG = "Snapshots";
    private final HashMap<String, Snapshot> mSaved = new HashMap<>();

    public static class OpenSnapshotResult {
        private final Status mStatus;
        private final Snapshot mSnapshot;

        OpenSnapshotResult(int statusCode, Snapshot snapshot) {
            mStatus = new Status(statusCode);
            mSnapshot = snapshot;
        }

        public Status getStatus() {
            return mStatus;
        }

        public Snapshot getSnapshot() {
            return mSnapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return null;
        }

        public String getConflictId() {
            return null;
        }

        @Override
        public String toString() {
            return "OpenSnapshotResult{" + mStatus + ", " + mSnapshot + "}";
        }
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient apiClient, String fileName, boolean createIfNotFound) {
        Log.i(TAG, "open " + fileName + ", createIfNotFound " + createIfNotFound);
        Snapshot saved = mSaved.get(fileName);
        if (saved == null && !createIfNotFound) {
            return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null));
        }
        Snapshot opened = saved == null ? new Snapshot(fileName, 0, new byte[0])
                : new Snapshot(fileName, saved.getMetadata().mLastModifiedTimestamp, saved.getSnapshotContents().mData);
        return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, opened));
    }

    public void commitAndClose(GoogleApiClient apiClient, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        String name = snapshot.getMetadata().mUniqueName;
        Log.i(TAG, "commitAndClose " + snapshot + ", description " + metadataChange.mDescription);
        mSaved.put(name, new Snapshot(name, System.currentTimeMillis(), snapshot.getSnapshotContents().mData));
    }

    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient apiClient, String conflictId, Snapshot snapshot) {
        Log.i(TAG, "resolveConflict " + conflictId + " with " + snapshot);
        return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, snapshot));
    }
}
