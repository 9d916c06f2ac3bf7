/*
 * Lists the track categories offered for selection. Each category ties together a title string
 * resource, the ExoPlayer renderer type constant it matches and an icon drawable resource.
 */
package com.beldevel.player.wrapper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.beldevel.sdk.R;
import com.google.android.exoplayer2.C;

import androidx.appcompat.content.res.AppCompatResources;

public enum TrackType {
    VIDEO(R.string.track_video,
            C.TRACK_TYPE_VIDEO,
            R.drawable.ic_tracks_video),
    AUDIO(R.string.track_audio,
            C.TRACK_TYPE_AUDIO,
            R.drawable.ic_tracks_audio),
    SUBTITLES(R.string.track_subtitles,
            C.TRACK_TYPE_TEXT,
            R.drawable.ic_tracks_text);

    private final int titleResId;
    private final int rendererType;
    private final int drawableResId;

    /**
     * The name parameter is a string resource id and is stored as titleResId.
     */
    TrackType(int name, int rendererType, int drawableResId) {
        this.titleResId = name;
        this.rendererType = rendererType;
        this.drawableResId = drawableResId;
    }

    /**
     * Loads the icon through AppCompatResources, which resolves vector drawables on older platform
     * versions.
     */
    public Drawable getDrawable(Context context) {
        return AppCompatResources.getDrawable(context, drawableResId);
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    /**
     * Returns a C.TRACK_TYPE_* value that is compared with a renderer's type to find the renderers
     * for this category.
     */
    public int getRendererType() {
        return rendererType;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String getTitleString(Context context) {
        return context.getString(titleResId);
    }
}
