// Stand-in for ExoPlayer 2 (not served here): a DASH stream. The MPD is read for its window only:
// type="dynamic" makes it live, mediaPresentationDuration gives its duration; no segments load.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.StreamManifest;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DashMediaSource extends BaseMediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** The distance from the live edge where live playback starts; this stand-in ignores it. */
        public Factory setLivePresentationDelayMs(long livePresentationDelayMs, boolean overridesManifest) {
            return this;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(dataSourceFactory, uri);
        }
    }

    /**
     * Only a value that begins "PT" with hours, minutes and seconds matches, so a duration with a
     * day part gives C.TIME_UNSET here, while ExoPlayer's MPD parser also reads days.
     */
    private static final Pattern DURATION =
            Pattern.compile("mediaPresentationDuration=\"PT(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?\"");

    private DashMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    @Override
    public StreamManifest loadManifest() throws IOException {
        StreamManifest manifest = new StreamManifest();
        manifest.manifest = loadText(uri);
        manifest.live = manifest.manifest.contains("type=\"dynamic\"");
        Matcher matcher = DURATION.matcher(manifest.manifest);
        if (matcher.find()) {
            double seconds = 0;
            for (int i = 1; i <= 3; i++) {
                String part = matcher.group(i);
                seconds = seconds * 60 + (part == null ? 0 : Double.parseDouble(part));
            }
            manifest.durationMs = (long) (seconds * 1000);
        } else {
            manifest.durationMs = C.TIME_UNSET;
        }
        return manifest;
    }

    @Override
    public StreamManifest loadVariant(StreamManifest previous, int variantIndex) {
        return previous;
    }
}
