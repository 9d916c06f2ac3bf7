// Stand-in for ExoPlayer 2 (not served here): a selector that keeps which track groups each renderer
// was offered.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector extends TrackSelector {

    public static final class MappedTrackInfo {
        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] rendererTrackGroups;

        MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public int getRendererCount() {
            return rendererTrackTypes.length;
        }

        public int getRendererType(int rendererIndex) {
            return rendererTrackTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }

    private volatile MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    @Override
    public final Format[] selectTracks(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups) {
        MappedTrackInfo info = new MappedTrackInfo(rendererTrackTypes, rendererTrackGroups);
        // Stored as soon as tracks are selected, while ExoPlayer stores it only when a selection
        // is activated.
        currentMappedTrackInfo = info;
        return selectTracks(info);
    }

    protected abstract Format[] selectTracks(MappedTrackInfo mappedTrackInfo);
}
