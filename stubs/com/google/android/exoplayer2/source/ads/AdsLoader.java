// Stand-in for ExoPlayer 2 (not served here): loads ads for an AdsMediaSource.
package com.google.android.exoplayer2.source.ads;

import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;

public interface AdsLoader {

    /** The view that ads show over. */
    interface AdViewProvider {
        /**
         * Only setPlayer is declared here. ExoPlayer's loader also starts, stops and releases.
         */
        ViewGroup getAdViewGroup();
    }

    void setPlayer(Player player);
}
