// Stand-in for Google Play Games services' Snapshots (Play services are not served here). Nothing reaches it:
// AMGGPGWrapper's save-game support is off. It opens an empty saved game, and logs what it is asked.
package com.google.android.gms.games.snapshot;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

/**
 * Imitates the saved-game API: open always yields an empty snapshot with status OK and no
 * conflict, whatever createIfNotFound says, and commitAndClose keeps nothing, unlike Play Games,
 * which keeps committed saves across opens.
 */
public class Snapshots {
    static final String TAG = "Snapshots";

    public static class OpenSnapshotResult {
        private final Snapshot mSnapshot;

        OpenSnapshotResult(Snapshot snapshot) {
            mSnapshot = snapshot;
        }

        public Status getStatus() {
            return new Status(GamesStatusCodes.STATUS_OK);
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
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient apiClient, String fileName, boolean createIfNotFound) {
        Log.i(TAG, "open " + fileName + ", createIfNotFound " + createIfNotFound);
        return new PendingResult<>(new OpenSnapshotResult(new Snapshot(fileName, 0, new byte[0])));
    }

    public void commitAndClose(GoogleApiClient apiClient, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        Log.i(TAG, "commitAndClose " + snapshot);
    }

    public void discardAndClose(GoogleApiClient apiClient, Snapshot snapshot) {
        Log.i(TAG, "discardAndClose " + snapshot);
    }

    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient apiClient, String conflictId, Snapshot snapshot) {
        Log.i(TAG, "resolveConflict " + conflictId + " with " + snapshot);
        return new PendingResult<>(new OpenSnapshotResult(snapshot));
    }
}
