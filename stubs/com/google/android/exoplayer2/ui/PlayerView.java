// Stand-in for ExoPlayer 2's UI (not served here): the view a player shows in. This stand-in renders
// no video; with artwork on it shows the default artwork.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsLoader;

public class PlayerView extends FrameLayout implements AdsLoader.AdViewProvider {
    private boolean useArtwork = true;
    private Drawable defaultArtwork;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; ExoPlayer's view attaches the player and renders its video.
     */
    public void setPlayer(Player player) {
    }

    public void setUseController(boolean useController) {
    }

    public void setUseArtwork(boolean useArtwork) {
        this.useArtwork = useArtwork;
        setBackground(useArtwork ? defaultArtwork : null);
    }

    public void setDefaultArtwork(Drawable defaultArtwork) {
        this.defaultArtwork = defaultArtwork;
        setBackground(useArtwork ? defaultArtwork : null);
    }

    @Override
    public ViewGroup getAdViewGroup() {
        return this;
    }
}
