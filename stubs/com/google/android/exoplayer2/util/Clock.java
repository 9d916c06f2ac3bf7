// Stand-in for ExoPlayer 2 (not served here): the time source of a player.
package com.google.android.exoplayer2.util;

public interface Clock {
    Clock DEFAULT = android.os.SystemClock::elapsedRealtime;

    long elapsedRealtime();
}
