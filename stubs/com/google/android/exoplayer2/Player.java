// Stand-in for ExoPlayer 2 (not served here): the player API the SDK and the app call.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int TIMELINE_CHANGE_REASON_PREPARED = 0;
    int TIMELINE_CHANGE_REASON_DYNAMIC = 2;

    /** Told on the player's looper. */
    interface EventListener {
        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

        default void onPlayerError(ExoPlaybackException error) {}
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    /** Seeks in the current window; C.TIME_UNSET or a negative position means its default position. */
    void seekTo(long positionMs);

    void seekToDefaultPosition();

    boolean isCurrentWindowDynamic();

    boolean isCurrentWindowSeekable();

    /** The window's duration, or C.TIME_UNSET. */
    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();

    void stop();

    void release();
}
