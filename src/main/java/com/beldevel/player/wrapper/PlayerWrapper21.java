/*
 * Runs an EBPlayer instance behind the PlayerWrapper API. The constructor creates the player,
 * binds it to the view and prepares the stream through initPlayer, then attaches two listeners.
 * One listener rebuilds the media source after playback errors, up to a limit. The other jumps to
 * the live edge on the first timeline change and then detaches itself. releaseWrapper tears down
 * the player reference, handler and subscriptions that the other methods share.
 */
package com.beldevel.player.wrapper;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.beldevel.player.EBPlayer;
import com.beldevel.sdk.R;
import com.beldevel.tools.SafeHandler;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.IOException;
import java.lang.ref.WeakReference;

@TargetApi(21)
public class PlayerWrapper21 extends PlayerWrapper {
    private static final String TAG = "PlayerWrapper21";

    /**
     * Handler from SafeHandler that is passed to buildMediaSource on every preparation;
     * releaseWrapper removes its pending callbacks.
     */
    private Handler handler;
    /**
     * Set to null by releaseWrapper, after which setUserToken does nothing.
     */
    private EBPlayer player;

    public PlayerWrapper21(PlayerWrapper.Builder builder) {
        context = new WeakReference<>(builder.context);
        handler = SafeHandler.safeHandler();
        playerView = builder.playerView;
        player = EBPlayer.create(builder.context, builder.configUrl, builder.type, builder.cache);

        // The first preparation passes resetState false, so it does not clear existing player
        // state.
        initPlayer(builder, false);

        reloadOnError = new DefaultPlayerListener() {

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                super.onPlayerError(e);
                Log.e(TAG, "onPlayerError: " + e.getMessage());
                // The counter only grows here. Once it passes 10 (the eleventh error if it started
                // at 0), a toast is shown and no further reload happens.
                reloadCount++;
                if (reloadCount > 10) {
                    Toast.makeText(builder.context, R.string.stop_reloading, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Re-prepares from the builder's original values. State is reset only when the
                // error's cause is an IOException.
                initPlayer(builder, e.getCause() instanceof IOException);
            }
        };

        player.addListener(reloadOnError);

        timelineListener = new DefaultPlayerListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                super.onTimelineChanged(timeline, manifest, reason);
                // timelineLoaded makes sure goToLive runs only for the first timeline seen, and
                // only for a live stream.
                if (!timelineLoaded && isLiveStream()) {
                    goToLive();
                }
                timelineLoaded = true;

                // Detaches after its first callback, so this listener handles exactly one timeline
                // change.
                player.removeListener(timelineListener);
            }
        };

        player.addListener(timelineListener);
    }

    /**
     * Hides the built-in controller, binds the view, pushes the token and room settings, and
     * prepares a new media source. It is used both for the first start and for each reload after
     * an error.
     */
    private void initPlayer(PlayerWrapper.Builder builder, boolean resetState) {
        playerView.setUseController(false);
        playerView.requestFocus();
        playerView.setPlayer(player);
        player.setUserToken(builder.userToken);
        player.initRoom(builder.streamUrl, builder.audio);
        ImaAdsLoader adsLoader = builder.adsLoader;
        if (adsLoader != null) {
            adsLoader.setPlayer(player);
        }
        MediaSource mediaSource = player.buildMediaSource(Uri.parse(builder.streamUrl), handler, builder.type, builder.adsLoader, playerView);
        // The seek comes before prepare, and prepare is told not to reset the position, so
        // playback starts at builder.contentPosition.
        player.seekTo(builder.contentPosition);
        player.prepare(mediaSource, false, resetState);
        player.setPlayWhenReady(builder.playWhenReady);
    }

    @Override
    public DefaultTrackSelector getTrackSelector() {
        return player.getTrackSelector();
    }

    @Override
    public SimpleExoPlayer player() {
        return player;
    }

    @Override
    public void releaseWrapper() {
        player = null;
        context.clear();
        handler.removeCallbacksAndMessages(null);
        handler = null;
        disposables.dispose();
    }

    @Override
    public void setUserToken(String userToken) {
        if (player != null) {
            player.setUserToken(userToken);
        }
    }
}
