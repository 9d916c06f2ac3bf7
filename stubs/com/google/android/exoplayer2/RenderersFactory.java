// Stand-in for ExoPlayer 2 (not served here): what makes a player's renderers.
package com.google.android.exoplayer2;

public interface RenderersFactory {
    /** The track type of each renderer, by renderer index. */
    int[] getRendererTrackTypes();
}
