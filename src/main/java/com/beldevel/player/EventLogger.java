/*
 * Passes every player state change to Metrics as the play-when-ready flag and the playback state.
 * Of the listener interfaces it implements, only onPlayerStateChanged is overridden here.
 */
package com.beldevel.player;

import com.beldevel.tools.Metrics;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * Listens to the player's events and keeps Metrics' player status in step with its state.
 */
public class EventLogger implements Player.EventListener, MetadataOutput, AudioRendererEventListener,
        VideoRendererEventListener {

    private final DefaultTrackSelector trackSelector;

    public EventLogger(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Called whenever either value changes, so Metrics holds the latest pair as the player
        // reports it.
        Metrics.getInstance().setPlayerStatus(playWhenReady, playbackState);
    }
}
