package com.beldevel.player;

/**
 * Kind of stream a player is built for. The low-latency kinds keep a short fixed buffer.
 */
public enum SourceType {
    HLS,
    HLS_LOW_LATENCY,
    DASH,
    DASH_LOW_LATENCY;

    /**
     * Only the two LOW_LATENCY kinds count as low latency.
     */
    public boolean isLowLatency() {
        return this == HLS_LOW_LATENCY || this == DASH_LOW_LATENCY;
    }
}
