// Stand-in for ExoPlayer 2 (not served here): a player that renders nothing but loads for real.
// prepare() starts a loading thread that reads the manifest through the media source (and so through
// the source's DataSource), offers its track groups to the track selector, loads the selected
// variant's segments in order up to the load control's buffer ahead of the position, refreshes a
// live playlist every target duration, and reloads from the position when the selection changes.
// States (IDLE, BUFFERING, READY, ENDED), timeline changes and errors reach the listeners on the
// player's looper; the position moves with the clock while playing and READY, never past what is
// buffered.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.StreamManifest;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    private static final long LOADER_WAIT_MS = 50;
    private static final Format UNKNOWN_FORMAT = new Format(null, null, null, null, Format.NO_VALUE,
            Format.NO_VALUE, Format.NO_VALUE, null, 0);

    private final RenderersFactory renderersFactory;
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final Clock clock;
    private final Handler handler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();

    // Guarded by this.
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private Timeline timeline = Timeline.EMPTY;
    private long defaultPositionMs;
    /** The position at positionRealtimeMs; C.TIME_UNSET until the default position is known. */
    private long positionMs = C.TIME_UNSET;
    private long positionRealtimeMs;
    private long bufferedPositionMs;
    private boolean rebuffering;
    private boolean seekPending;
    private boolean selectionInvalid;
    /** Bumped by prepare, stop and errors; a loading thread of an older generation stops. */
    private int generation;

    /**
     * The context, bandwidth meter and analytics collector go unused here, and the renderers
     * factory only supplies track types. ExoPlayer builds real renderers from the factory and
     * reports to both the meter and the collector.
     */
    protected SimpleExoPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector,
                              LoadControl loadControl, BandwidthMeter bandwidthMeter,
                              AnalyticsCollector analyticsCollector, Clock clock, Looper looper) {
        this.renderersFactory = renderersFactory;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        this.clock = clock;
        this.handler = new Handler(looper);
        trackSelector.init(() -> {
            synchronized (SimpleExoPlayer.this) {
                selectionInvalid = true;
                SimpleExoPlayer.this.notifyAll();
            }
        });
    }

    /**
     * This method and the two setters below drop what they are given, so no metadata or debug
     * events ever arrive, unlike in ExoPlayer.
     */
    public void addMetadataOutput(MetadataOutput output) {
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    @Override
    public synchronized void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int gen = ++generation;
        if (resetPosition) {
            positionMs = C.TIME_UNSET;
        }
        if (resetState) {
            // The timeline is emptied without an onTimelineChanged call, whereas ExoPlayer tells
            // its listeners of the reset.
            timeline = Timeline.EMPTY;
        }
        positionRealtimeMs = clock.elapsedRealtime();
        bufferedPositionMs = Math.max(0, positionMs);
        rebuffering = false;
        seekPending = true;
        selectionInvalid = false;
        setPlaybackState(STATE_BUFFERING);
        Thread loader = new Thread(() -> load(mediaSource, gen), "ExoPlayer:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    @Override
    public synchronized int getPlaybackState() {
        return playbackState;
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        rebase();
        this.playWhenReady = playWhenReady;
        notifyState();
        notifyAll();
    }

    @Override
    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * No position-discontinuity or seek-processed event follows a seek here, as it does in
     * ExoPlayer.
     */
    @Override
    public synchronized void seekTo(long positionMs) {
        long target = positionMs;
        if (!timeline.isEmpty()) {
            long duration = getDuration();
            target = positionMs == C.TIME_UNSET || positionMs < 0 ? defaultPositionMs : positionMs;
            target = duration == C.TIME_UNSET ? target : Math.min(target, duration);
        } else if (positionMs < 0) {
            target = C.TIME_UNSET;
        }
        long current = getCurrentPosition();
        this.positionMs = target;
        positionRealtimeMs = clock.elapsedRealtime();
        if (target != C.TIME_UNSET && target >= current && target <= bufferedPositionMs
                && playbackState != STATE_IDLE) {
            // Within what is buffered ahead: playback goes on from there with the same buffer.
            return;
        }
        bufferedPositionMs = Math.max(0, target);
        seekPending = true;
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            setPlaybackState(STATE_BUFFERING);
        }
        notifyAll();
    }

    @Override
    public void seekToDefaultPosition() {
        seekTo(C.TIME_UNSET);
    }

    @Override
    public synchronized boolean isCurrentWindowDynamic() {
        return !timeline.isEmpty() && timeline.getWindow(0, new Timeline.Window()).isDynamic;
    }

    @Override
    public synchronized boolean isCurrentWindowSeekable() {
        return !timeline.isEmpty() && timeline.getWindow(0, new Timeline.Window()).isSeekable;
    }

    @Override
    public synchronized long getDuration() {
        return timeline.isEmpty() ? C.TIME_UNSET : timeline.getWindow(0, new Timeline.Window()).getDurationMs();
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (positionMs == C.TIME_UNSET) {
            return 0;
        }
        long position = positionMs;
        if (playWhenReady && playbackState == STATE_READY) {
            position = Math.min(position + clock.elapsedRealtime() - positionRealtimeMs,
                    Math.max(positionMs, bufferedPositionMs));
        }
        return position;
    }

    @Override
    public synchronized long getBufferedPosition() {
        return Math.max(bufferedPositionMs, getCurrentPosition());
    }

    @Override
    public synchronized void stop() {
        generation++;
        setPlaybackState(STATE_IDLE);
        notifyAll();
    }

    @Override
    public void release() {
        stop();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void rebase() {
        if (positionMs != C.TIME_UNSET) {
            positionMs = getCurrentPosition();
        }
        positionRealtimeMs = clock.elapsedRealtime();
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) {
            return;
        }
        rebase();
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = playbackState;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }

    /** The loading thread of one prepare. */
    private void load(MediaSource source, int gen) {
        try {
            StreamManifest stream = source.loadManifest();
            Format format = selectVideo(stream);
            if (!stream.variantUris.isEmpty()) {
                stream = source.loadVariant(stream, variantOf(stream, format));
            }
            if (!publish(stream, gen, TIMELINE_CHANGE_REASON_PREPARED)) {
                return;
            }
            long refreshedAtMs = clock.elapsedRealtime();
            long nextSequence = 0;
            while (true) {
                boolean reselect;
                boolean seek;
                long position;
                long buffered;
                synchronized (this) {
                    if (gen != generation) {
                        return;
                    }
                    reselect = selectionInvalid;
                    selectionInvalid = false;
                    seek = seekPending;
                    seekPending = false;
                    position = getCurrentPosition();
                    buffered = bufferedPositionMs;
                }
                if (reselect) {
                    Format selected = selectVideo(stream);
                    if (selected != format && !stream.variantUris.isEmpty()) {
                        format = selected;
                        stream = source.loadVariant(stream, variantOf(stream, format));
                        if (!publish(stream, gen, TIMELINE_CHANGE_REASON_DYNAMIC)) {
                            return;
                        }
                        // What is buffered ahead came from the old variant: load again from the position.
                        synchronized (this) {
                            bufferedPositionMs = buffered = position;
                        }
                        seek = true;
                    }
                }
                if (seek) {
                    StreamManifest.Segment at = stream.segmentAt(position);
                    // Past the last segment: a live stream goes on with the segments still to come.
                    nextSequence = at != null ? at.sequence : stream.segments.isEmpty() ? 0
                            : stream.segments.get(stream.segments.size() - 1).sequence + 1;
                }
                StreamManifest.Segment next = null;
                for (StreamManifest.Segment segment : stream.segments) {
                    if (segment.sequence >= nextSequence) {
                        next = segment;
                        break;
                    }
                }
                if (next != null && buffered - position < loadControl.getMaxBufferMs()) {
                    source.loadSegment(next, format == null ? UNKNOWN_FORMAT : format);
                    nextSequence = next.sequence + 1;
                    synchronized (this) {
                        if (gen != generation) {
                            return;
                        }
                        if (!seekPending) {
                            bufferedPositionMs = Math.max(bufferedPositionMs, next.endMs());
                        }
                        updateState(stream, nextSequence);
                    }
                    continue;
                }
                if (stream.live && stream.targetDurationMs > 0
                        && clock.elapsedRealtime() - refreshedAtMs >= stream.targetDurationMs) {
                    stream = source.loadVariant(stream, variantOf(stream, format));
                    refreshedAtMs = clock.elapsedRealtime();
                    if (!publish(stream, gen, TIMELINE_CHANGE_REASON_DYNAMIC)) {
                        return;
                    }
                    continue;
                }
                synchronized (this) {
                    if (gen != generation) {
                        return;
                    }
                    updateState(stream, nextSequence);
                    wait(LOADER_WAIT_MS);
                }
            }
        } catch (IOException e) {
            fail(gen, ExoPlaybackException.createForSource(e));
        } catch (RuntimeException e) {
            fail(gen, ExoPlaybackException.createForUnexpected(e));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Under the lock: BUFFERING becomes READY once enough is buffered, READY stalls or ends. */
    private void updateState(StreamManifest stream, long nextSequence) {
        StreamManifest.Segment last = stream.segments.isEmpty() ? null : stream.segments.get(stream.segments.size() - 1);
        boolean complete = (last == null || !stream.live) && (last == null || nextSequence > last.sequence);
        long duration = stream.getDurationMs();
        if (complete && duration != C.TIME_UNSET) {
            bufferedPositionMs = Math.max(bufferedPositionMs, duration);
        }
        long position = getCurrentPosition();
        if (playbackState == STATE_BUFFERING) {
            if (complete || bufferedPositionMs - position >= loadControl.getBufferForPlaybackMs(rebuffering)) {
                setPlaybackState(STATE_READY);
            }
        } else if (playbackState == STATE_READY && playWhenReady) {
            if (complete && last != null && position >= duration) {
                setPlaybackState(STATE_ENDED);
            } else if (!complete && position >= bufferedPositionMs) {
                rebuffering = true;
                setPlaybackState(STATE_BUFFERING);
            }
        }
    }

    /** The format the track selector chose for the video renderer, or null. */
    private Format selectVideo(StreamManifest stream) {
        int[] types = renderersFactory.getRendererTrackTypes();
        TrackGroupArray[] groups = new TrackGroupArray[types.length];
        int videoRenderer = -1;
        for (int i = 0; i < types.length; i++) {
            TrackGroup group = types[i] == C.TRACK_TYPE_VIDEO ? stream.videoGroup
                    : types[i] == C.TRACK_TYPE_AUDIO ? stream.audioGroup
                    : types[i] == C.TRACK_TYPE_TEXT ? stream.textGroup : null;
            groups[i] = group == null ? TrackGroupArray.EMPTY : new TrackGroupArray(group);
            if (types[i] == C.TRACK_TYPE_VIDEO && videoRenderer < 0) {
                videoRenderer = i;
            }
        }
        Format[] selected = trackSelector.selectTracks(types, groups);
        return videoRenderer < 0 ? null : selected[videoRenderer];
    }

    private static int variantOf(StreamManifest stream, Format format) {
        return stream.videoGroup == null || format == null ? 0 : Math.max(0, stream.videoGroup.indexOf(format));
    }

    /** Makes the timeline of the stream and tells the listeners; false if this load is stale. */
    private boolean publish(StreamManifest stream, int gen, int reason) {
        Timeline.Window window = new Timeline.Window();
        long duration = stream.getDurationMs();
        window.isDynamic = stream.live;
        window.isSeekable = duration != C.TIME_UNSET;
        window.durationUs = C.msToUs(duration);
        long liveOffset = 3 * stream.targetDurationMs;
        window.defaultPositionUs = stream.live && duration != C.TIME_UNSET
                ? C.msToUs(Math.max(0, duration - liveOffset)) : 0;
        Timeline newTimeline = new Timeline(window);
        Object newManifest = stream.manifest;
        synchronized (this) {
            if (gen != generation) {
                return false;
            }
            timeline = newTimeline;
            defaultPositionMs = window.getDefaultPositionMs();
            if (positionMs == C.TIME_UNSET) {
                positionMs = defaultPositionMs;
                positionRealtimeMs = clock.elapsedRealtime();
                bufferedPositionMs = Math.max(bufferedPositionMs, positionMs);
                seekPending = true;
            }
        }
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onTimelineChanged(newTimeline, newManifest, reason);
            }
        });
        return true;
    }

    private synchronized void fail(int gen, ExoPlaybackException error) {
        if (gen != generation) {
            return;
        }
        generation++;
        setPlaybackState(STATE_IDLE);
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
        });
    }
}
