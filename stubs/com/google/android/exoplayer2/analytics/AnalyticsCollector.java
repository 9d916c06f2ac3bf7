// Stand-in for ExoPlayer 2 (not served here): the analytics collector a player is built with; this
// stand-in collects nothing.
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.Clock;

public class AnalyticsCollector {
    /**
     * The clock is ignored here, unlike ExoPlayer's collector.
     */
    public AnalyticsCollector(Clock clock) {
    }
}
