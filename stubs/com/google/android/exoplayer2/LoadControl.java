// Stand-in for ExoPlayer 2 (not served here): how much media a player buffers.
package com.google.android.exoplayer2;

public interface LoadControl {
    /** Keep loading while less than this is buffered ahead of the position. */
    long getMaxBufferMs();

    /** Playback starts (or resumes after a stall) once this much is buffered. */
    long getBufferForPlaybackMs(boolean rebuffering);
}
