// Stand-in for ExoPlayer 2 (not served here): audio renderer debug events (this stand-in renders
// no audio).
package com.google.android.exoplayer2.audio;

/**
 * Declares no callbacks, unlike ExoPlayer's interface.
 */
public interface AudioRendererEventListener {
}
