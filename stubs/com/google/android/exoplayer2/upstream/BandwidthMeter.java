// Stand-in for ExoPlayer 2 (not served here): the bandwidth meter a player is built with; this
// stand-in estimates nothing.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
