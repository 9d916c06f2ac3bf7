// Stand-in for ExoPlayer 2 (not served here): how tracks of a group are chosen while playing.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
