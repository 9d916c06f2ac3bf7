// Stand-in for ExoPlayer 2 (not served here): video renderer debug events (this stand-in renders no
// video).
package com.google.android.exoplayer2.video;

/**
 * Declares no methods, while ExoPlayer's interface has default event callbacks.
 */
public interface VideoRendererEventListener {
}
