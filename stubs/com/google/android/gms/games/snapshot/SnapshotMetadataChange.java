// Stand-in for Google Play Games services' SnapshotMetadataChange (Play services are not served here).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    final String mDescription;

    SnapshotMetadataChange(String description) {
        mDescription = description;
    }

    public static class Builder {
        private String mDescription;

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(mDescription);
        }
    }
}
