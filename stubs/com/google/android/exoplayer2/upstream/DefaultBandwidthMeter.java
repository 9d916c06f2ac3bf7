// Stand-in for ExoPlayer 2 (not served here): estimates the bitrate from the bytes the data sources
// it listens to read, over the time since the first of them.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.os.SystemClock;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {

    public static final class Builder {
        public Builder(Context context) {
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter();
        }
    }

    private long bytes;
    private long startMs = -1;

    private DefaultBandwidthMeter() {
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        if (startMs < 0) {
            startMs = SystemClock.elapsedRealtime();
        }
        bytes += bytesTransferred;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        long elapsedMs = SystemClock.elapsedRealtime() - startMs;
        return startMs < 0 || elapsedMs <= 0 ? 0 : bytes * 8000 / elapsedMs;
    }
}
