// Stand-in for ExoPlayer 2 (not served here): content with ads; this stand-in plays no ads, so it
// passes the content source through.
package com.google.android.exoplayer2.source.ads;

import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.StreamManifest;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class AdsMediaSource implements MediaSource {
    private final MediaSource contentMediaSource;

    public AdsMediaSource(MediaSource contentMediaSource, DataSource.Factory dataSourceFactory,
                          AdsLoader adsLoader, AdsLoader.AdViewProvider adViewProvider) {
        // The data source factory, ads loader and ad view provider are dropped and the loader is
        // never started, unlike ExoPlayer, where preparing this source starts the ads loader with
        // the ad view provider.
        this.contentMediaSource = contentMediaSource;
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        contentMediaSource.addEventListener(handler, eventListener);
    }

    @Override
    public StreamManifest loadManifest() throws IOException {
        return contentMediaSource.loadManifest();
    }

    @Override
    public StreamManifest loadVariant(StreamManifest previous, int variantIndex) throws IOException {
        return contentMediaSource.loadVariant(previous, variantIndex);
    }

    @Override
    public long loadSegment(StreamManifest.Segment segment, Format format) throws IOException {
        return contentMediaSource.loadSegment(segment, format);
    }
}
