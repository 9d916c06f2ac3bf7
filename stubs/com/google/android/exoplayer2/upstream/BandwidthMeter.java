// Stand-in for ExoPlayer 2 (not served here): an estimate of the network bitrate.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
    long getBitrateEstimate();
}
