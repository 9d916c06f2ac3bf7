// Stand-in for ExoPlayer 2 (not served here): chooses the tracks a player plays, and tells the
// player when its choice is no longer valid.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {

    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    private InvalidationListener listener;

    public final void init(InvalidationListener listener) {
        this.listener = listener;
    }

    protected final void invalidate() {
        if (listener != null) {
            listener.onTrackSelectionsInvalidated();
        }
    }

    /** Stand-in: for each renderer (its track type and groups), the format it plays, or null. */
    public abstract Format[] selectTracks(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups);
}
