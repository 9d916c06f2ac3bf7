// Stand-in for ExoPlayer 2's IMA extension (not served here): an ads loader bound to a player; this
// stand-in requests no ads.
package com.google.android.exoplayer2.ext.ima;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsLoader;

public final class ImaAdsLoader implements AdsLoader {
    @Override
    public void setPlayer(Player player) {
    }
}
