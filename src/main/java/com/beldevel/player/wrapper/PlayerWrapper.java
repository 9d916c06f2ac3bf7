/*
 * Wraps one SimpleExoPlayer and its DefaultTrackSelector, both supplied by the subclass through
 * player() and getTrackSelector(), behind calls for playback, seeking, positions and track choice.
 * The player reports positions in milliseconds, and callers can get them in seconds instead. An
 * unknown duration reads as zero and also blocks forward seeking. Track lists come from the
 * selector's current mapped info, and applying a chosen TrackDetails turns it back into a
 * selection override. The Builder gathers the stream settings, startOn() builds a PlayerWrapper21
 * from them, and release() frees the player before the wrapper's own state.
 */
package com.beldevel.player.wrapper;

import android.content.Context;

import com.beldevel.player.SourceType;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The player API of the app: playback control, positions and track choice over one player shown in
 * a PlayerView. Built with {@link Builder}.
 */
public abstract class PlayerWrapper {

    /**
     * Held weakly, so the wrapper does not by itself keep the Context reachable.
     */
    protected WeakReference<Context> context;
    protected PlayerView playerView;
    /** Reloads the stream after a playback error. */
    protected DefaultPlayerListener reloadOnError;
    /** Goes to the live edge on the first timeline of a live stream. */
    protected DefaultPlayerListener timelineListener;
    protected int reloadCount;
    protected boolean timelineLoaded;
    /**
     * Final and created with the wrapper, so there is one container for the wrapper's whole life.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The fields are package-private, so PlayerWrapper21, which is in the same package, reads them
     * straight from the builder.
     */
    public static class Builder {
        final Context context;
        String configUrl;
        String streamUrl;
        /**
         * HLS unless withType picks another kind.
         */
        SourceType type = SourceType.HLS;
        boolean audio;
        boolean playWhenReady;
        String userToken;
        SimpleCache cache;
        ImaAdsLoader adsLoader;
        PlayerView playerView;
        long contentPosition;

        /**
         * Private, so builders are only made through playerWrapper(context).
         */
        private Builder(Context context) {
            this.context = context;
        }

        public static Builder playerWrapper(Context context) {
            return new Builder(context);
        }

        public Builder withConfigUrl(String configUrl) {
            this.configUrl = configUrl;
            return this;
        }

        public Builder withStreamUrl(String streamUrl) {
            this.streamUrl = streamUrl;
            return this;
        }

        public Builder withType(SourceType type) {
            this.type = type;
            return this;
        }

        public Builder asAudio(boolean audio) {
            this.audio = audio;
            return this;
        }

        public Builder playWhenReady(boolean playWhenReady) {
            this.playWhenReady = playWhenReady;
            return this;
        }

        /**
         * Builds the wrapper and starts playing on the view from the position (ms; a negative one
         * means the stream's default position).
         */
        public PlayerWrapper startOn(PlayerView playerView, long position) {
            // The view and start position are stored on the builder, so PlayerWrapper21 gets them
            // together with the other settings.
            this.playerView = playerView;
            this.contentPosition = position;
            return new PlayerWrapper21(this);
        }
    }

    public abstract DefaultTrackSelector getTrackSelector();

    public abstract SimpleExoPlayer player();

    /** Drops what the wrapper holds, once its player is released. */
    public abstract void releaseWrapper();

    public abstract void setUserToken(String userToken);

    public void addListener(Player.EventListener listener) {
        player().addListener(listener);
    }

    public void removeListener(Player.EventListener listener) {
        player().removeListener(listener);
    }

    public boolean isPlaying() {
        int state = player().getPlaybackState();
        // playWhenReady alone is not enough: an idle or ended player with the flag still set
        // counts as not playing, while buffering with the flag set counts as playing.
        return player().getPlayWhenReady() && state != Player.STATE_IDLE && state != Player.STATE_ENDED;
    }

    public boolean isLiveStream() {
        return player().isCurrentWindowDynamic();
    }

    /** Whether the stream's window can be sought in (a live stream's time-shift buffer). */
    public boolean hasTimeShiftBuffer() {
        // Both tests are needed: a seekable window whose duration is C.TIME_UNSET still gives
        // false.
        return player().isCurrentWindowSeekable() && player().getDuration() != C.TIME_UNSET;
    }

    public void goToLive() {
        // For a live window the default position is the live edge.
        player().seekToDefaultPosition();
    }

    public double getDuration(boolean inSeconds) {
        long duration = player().getDuration();
        // An unknown duration (C.TIME_UNSET) is reported as 0 rather than passed on as the
        // sentinel value.
        return toUnit(duration == C.TIME_UNSET ? 0 : duration, inSeconds);
    }

    public double getPosition(boolean inSeconds) {
        return toUnit(player().getCurrentPosition(), inSeconds);
    }

    public double getBufferedPosition(boolean inSeconds) {
        return toUnit(player().getBufferedPosition(), inSeconds);
    }

    private static double toUnit(long ms, boolean inSeconds) {
        // Example: 90500 ms gives 90.5 when inSeconds is true and 90500.0 when it is false.
        return inSeconds ? ms / 1000d : ms;
    }

    public void seekTo(long positionMs) {
        player().seekTo(positionMs);
    }

    public void resume() {
        player().setPlayWhenReady(true);
    }

    public void togglePlayPause() {
        player().setPlayWhenReady(!player().getPlayWhenReady());
    }

    /** Seeks back by the seconds, not before the start; false when the position cannot move. */
    public boolean back(int seconds) {
        long position = player().getCurrentPosition();
        // The product is computed as a long. At 4000 ms, going back 10 s clamps the target from
        // -6000 to 0. At 0 already, the target equals the position, so false is returned.
        long target = Math.max(0, position - seconds * 1000L);
        if (target == position) {
            return false;
        }
        player().seekTo(target);
        return true;
    }

    /** Seeks forward by the seconds, not past the end; false when the position cannot move. */
    public boolean forward(int seconds) {
        long duration = player().getDuration();
        long position = player().getCurrentPosition();
        // Without a known duration there is no end to clamp to, so forward seeking is refused.
        if (duration == C.TIME_UNSET) {
            return false;
        }
        // Example: duration 60000 and position 55000, forward 10 s, give min(60000, 65000) =
        // 60000. At 60000 already the target equals the position, so false is returned.
        long target = Math.min(duration, position + seconds * 1000L);
        if (target <= position) {
            return false;
        }
        player().seekTo(target);
        return true;
    }

    /** The tracks of the type that the current stream offers, titled for display. */
    public ArrayList<TrackDetails> getTracksFor(Context context, TrackType type) {
        ArrayList<TrackDetails> tracks = new ArrayList<>();
        // Null until the selector has mapped the tracks of the current stream, in which case an
        // empty list is returned.
        MappingTrackSelector.MappedTrackInfo info = getTrackSelector().getCurrentMappedTrackInfo();
        if (info == null) {
            return tracks;
        }
        for (int r = 0; r < info.getRendererCount(); r++) {
            // Only renderers of the requested kind are read, for example every video renderer for
            // TrackType.VIDEO.
            if (info.getRendererType(r) != type.getRendererType()) {
                continue;
            }
            TrackGroupArray groups = info.getTrackGroups(r);
            for (int g = 0; g < groups.length; g++) {
                TrackGroup group = groups.get(g);
                for (int t = 0; t < group.length; t++) {
                    Format format = group.getFormat(t);
                    // The list's running size numbers the fallback titles 1, 2, 3 across all
                    // groups and renderers. The renderer, group and track indices stored here are
                    // what applyTrackSelection needs.
                    tracks.add(TrackDetails.Builder.trackDetails(titleOf(context, type, format, tracks.size()))
                            .withRendererIndex(r)
                            .withGroupIndex(g)
                            .withTrackIndex(t)
                            .withTrackGroups(groups)
                            .isDefault((format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0)
                            .build());
                }
            }
        }
        return tracks;
    }

    private static String titleOf(Context context, TrackType type, Format format, int index) {
        // Video is titled by height first, so 720 gives "720p", then by bitrate. A video track
        // with neither value gets the numbered title.
        if (type == TrackType.VIDEO) {
            if (format.height != Format.NO_VALUE) {
                return format.height + "p";
            }
            if (format.bitrate != Format.NO_VALUE) {
                // Locale.US keeps a dot as the decimal separator, so 2500000 bps becomes "2.50
                // Mbps".
                return String.format(Locale.US, "%.2f Mbps", format.bitrate / 1000000f);
            }
        } else if (format.label != null) {
            return format.label;
        } else if (format.language != null) {
            // A track that is not video uses its label, otherwise the display name of its language
            // code in the default locale.
            return new Locale(format.language).getDisplayLanguage();
        }
        return type.getTitleString(context) + " " + (index + 1);
    }

    /** Plays the chosen track from now on (also when the stream's tracks are not known yet). */
    public void applyTrackSelection(TrackDetails trackDetails) {
        DefaultTrackSelector trackSelector = getTrackSelector();
        // The override is stored in the selector's parameters, keyed by the renderer index and the
        // group array, so it stays in force for later selections until those parameters change.
        trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(
                trackDetails.rendererIndex,
                trackDetails.trackGroups,
                new DefaultTrackSelector.SelectionOverride(trackDetails.groupIndex, trackDetails.trackIndex)));
    }

    /** Stops playback and detaches the player from the view. */
    public void stopFrom(PlayerView view) {
        player().stop();
        // A null view is allowed, and then only playback stops.
        if (view != null) {
            view.setPlayer(null);
        }
    }

    public void release() {
        // The player is released first, since releaseWrapper is meant to run after that.
        player().release();
        releaseWrapper();
    }
}
