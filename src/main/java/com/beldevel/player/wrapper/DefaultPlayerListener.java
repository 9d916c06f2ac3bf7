package com.beldevel.player.wrapper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

/**
 * Player listener that ignores every event; subclasses override the ones they handle.
 */
public class DefaultPlayerListener implements Player.EventListener {

    /**
     * Empty bodies, so a subclass overrides only the callbacks it needs.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }
}
