// Stand-in for ExoPlayer 2 (not served here): plays the overridden track of a renderer when its
// groups match the override's, else the default-flagged track (video: the first variant; text:
// only a default one).
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

public class DefaultTrackSelector extends MappingTrackSelector {

    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks.clone();
            this.length = tracks.length;
        }
    }

    public static final class Parameters {
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides;

        private Parameters(Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides) {
            this.selectionOverrides = selectionOverrides;
        }

        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            return overrides == null ? null : overrides.get(groups);
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(selectionOverrides);
        }
    }

    public static final class ParametersBuilder {
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides = new HashMap<>();

        private ParametersBuilder(Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides) {
            for (Map.Entry<Integer, Map<TrackGroupArray, SelectionOverride>> entry : overrides.entrySet()) {
                selectionOverrides.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            if (overrides == null) {
                overrides = new HashMap<>();
                selectionOverrides.put(rendererIndex, overrides);
            }
            overrides.put(groups, override);
            return this;
        }

        public Parameters build() {
            return new Parameters(selectionOverrides);
        }
    }

    private volatile Parameters parameters = new Parameters(new HashMap<>());

    /**
     * Context and factory are ignored here, while ExoPlayer's selector uses the factory to build
     * adaptive selections.
     */
    public DefaultTrackSelector(Context context, TrackSelection.Factory trackSelectionFactory) {
    }

    public ParametersBuilder buildUponParameters() {
        return parameters.buildUpon();
    }

    public void setParameters(ParametersBuilder builder) {
        setParameters(builder.build());
    }

    public void setParameters(Parameters parameters) {
        // This stub invalidates on every call, while ExoPlayer's selector invalidates only when
        // the new parameters differ from the current ones.
        this.parameters = parameters;
        invalidate();
    }

    @Override
    protected Format[] selectTracks(MappedTrackInfo info) {
        Format[] selected = new Format[info.getRendererCount()];
        for (int r = 0; r < selected.length; r++) {
            TrackGroupArray groups = info.getTrackGroups(r);
            SelectionOverride override = parameters.getSelectionOverride(r, groups);
            if (override != null && override.groupIndex < groups.length && override.length > 0
                    && override.tracks[0] < groups.get(override.groupIndex).length) {
                // Only the override's first track plays, while ExoPlayer adapts among all listed
                // tracks.
                selected[r] = groups.get(override.groupIndex).getFormat(override.tracks[0]);
                continue;
            }
            // Without an override, this stub takes a default-flagged format, while ExoPlayer rates
            // formats against its parameters.
            for (int g = 0; g < groups.length && selected[r] == null; g++) {
                TrackGroup group = groups.get(g);
                for (int t = 0; t < group.length && selected[r] == null; t++) {
                    if ((group.getFormat(t).selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0) {
                        selected[r] = group.getFormat(t);
                    }
                }
            }
            if (selected[r] == null && groups.length > 0 && info.getRendererType(r) != C.TRACK_TYPE_TEXT) {
                selected[r] = groups.get(0).getFormat(0);
            }
        }
        return selected;
    }
}
