// Stand-in for ExoPlayer 2 (not served here): adaptive selection; this stand-in does not adapt, the
// selector's choice stays until an override changes it.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection implements TrackSelection {
    public static final class Factory implements TrackSelection.Factory {
    }
}
