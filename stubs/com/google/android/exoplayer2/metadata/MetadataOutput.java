// Stand-in for ExoPlayer 2 (not served here): receives a stream's metadata (this stand-in renders
// none).
package com.google.android.exoplayer2.metadata;

/**
 * Has no onMetadata callback here, unlike ExoPlayer's interface.
 */
public interface MetadataOutput {
}
