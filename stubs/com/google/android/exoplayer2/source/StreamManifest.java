// Stand-in for ExoPlayer 2 (not served here; this class is the stand-in's own): what a media source
// read from its manifests. Times are in ms from the start of the first segment seen.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.util.ArrayList;
import java.util.List;

public final class StreamManifest {

    public static final class Segment {
        public final Uri uri;
        public final long sequence;
        public final long startMs;
        public final long durationMs;

        public Segment(Uri uri, long sequence, long startMs, long durationMs) {
            this.uri = uri;
            this.sequence = sequence;
            this.startMs = startMs;
            this.durationMs = durationMs;
        }

        public long endMs() {
            return startMs + durationMs;
        }
    }

    /** The text of the main manifest (given to timeline listeners). */
    public String manifest;
    /** Variants (video) and renditions (audio, subtitles); null when there are none. */
    public TrackGroup videoGroup;
    public TrackGroup audioGroup;
    public TrackGroup textGroup;
    /** Media playlist of each variant, in videoGroup order. */
    public final List<Uri> variantUris = new ArrayList<>();
    /** True while the stream is live (more media is to come). */
    public boolean live;
    /** Refresh period of a live playlist, 0 for none. */
    public long targetDurationMs;
    /** Known duration when there are no segments (DASH), else C.TIME_UNSET. */
    public long durationMs = C.TIME_UNSET;
    public final List<Segment> segments = new ArrayList<>();

    public StreamManifest copyWithoutSegments() {
        StreamManifest copy = new StreamManifest();
        copy.manifest = manifest;
        copy.videoGroup = videoGroup;
        copy.audioGroup = audioGroup;
        copy.textGroup = textGroup;
        copy.variantUris.addAll(variantUris);
        copy.live = live;
        copy.targetDurationMs = targetDurationMs;
        copy.durationMs = durationMs;
        return copy;
    }

    public long getDurationMs() {
        if (segments.isEmpty()) {
            return durationMs;
        }
        return segments.get(segments.size() - 1).endMs() - segments.get(0).startMs;
    }

    /** The segment that holds the position, else the first one after it, else null. */
    public Segment segmentAt(long positionMs) {
        for (Segment segment : segments) {
            if (positionMs < segment.endMs()) {
                return segment;
            }
        }
        return null;
    }

    public Segment segmentWithSequence(long sequence) {
        for (Segment segment : segments) {
            if (segment.sequence == sequence) {
                return segment;
            }
        }
        return null;
    }
}
