// Stand-in for ExoPlayer 2 (not served here): a stream a player can prepare. The load methods are
// this stand-in's own: the player's loading thread calls them.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import com.google.android.exoplayer2.Format;

import java.io.IOException;

public interface MediaSource {

    /**
     * Carries only the period uid. ExoPlayer's id also holds ad group, ad and window sequence
     * fields.
     */
    final class MediaPeriodId {
        public final Object periodUid;

        public MediaPeriodId(Object periodUid) {
            this.periodUid = periodUid;
        }
    }

    void addEventListener(Handler handler, MediaSourceEventListener eventListener);

    /** Stand-in: reads the main manifest (a master playlist gives variants and no segments yet). */
    StreamManifest loadManifest() throws IOException;

    /**
     * Stand-in: reads the media playlist of a variant (or the main one when there are none), keeping
     * the timing of the segments the previous manifest already had.
     */
    StreamManifest loadVariant(StreamManifest previous, int variantIndex) throws IOException;

    /** Stand-in: reads one media segment; returns its size in bytes. */
    long loadSegment(StreamManifest.Segment segment, Format format) throws IOException;
}
