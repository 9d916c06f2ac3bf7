// Stand-in for ExoPlayer 2 (not served here): what a source can play; here at most one window.
package com.google.android.exoplayer2;

/**
 * Concrete here, unlike ExoPlayer's abstract Timeline, and never holding more than one window.
 */
public class Timeline {
    public static final Timeline EMPTY = new Timeline(null);

    /** A span of media that can be played: a whole stream, or the available part of a live one. */
    public static final class Window {
        public boolean isSeekable;
        public boolean isDynamic;
        public long defaultPositionUs;
        public long durationUs;

        public long getDurationMs() {
            return C.usToMs(durationUs);
        }

        public long getDefaultPositionMs() {
            return C.usToMs(defaultPositionUs);
        }
    }

    private final Window window;

    /** Stand-in: a timeline of the given window, or an empty one for null. */
    public Timeline(Window window) {
        this.window = window;
    }

    public boolean isEmpty() {
        return window == null;
    }

    public Window getWindow(int windowIndex, Window out) {
        if (window == null || windowIndex != 0) {
            throw new IndexOutOfBoundsException(String.valueOf(windowIndex));
        }
        out.isSeekable = window.isSeekable;
        out.isDynamic = window.isDynamic;
        out.defaultPositionUs = window.defaultPositionUs;
        out.durationUs = window.durationUs;
        return out;
    }
}
