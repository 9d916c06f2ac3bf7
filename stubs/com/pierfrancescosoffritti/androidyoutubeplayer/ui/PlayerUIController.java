// Stand-in for the android-youtube-player library (not served here): which parts of the
// player's own UI are shown.
package com.pierfrancescosoffritti.androidyoutubeplayer.ui;

/**
 * Only stores flags; the library shows or hides its views.
 */
public class PlayerUIController {
    public boolean fullscreenButton = true;
    public boolean videoTitle = true;
    public boolean seekBar = true;
    public boolean playPauseButton = true;
    public boolean youTubeButton = true;
    public boolean ui = true;

    public void showFullscreenButton(boolean show) {
        fullscreenButton = show;
    }

    public void showVideoTitle(boolean show) {
        videoTitle = show;
    }

    public void showSeekBar(boolean show) {
        seekBar = show;
    }

    public void showPlayPauseButton(boolean show) {
        playPauseButton = show;
    }

    public void showYouTubeButton(boolean show) {
        youTubeButton = show;
    }

    public void showUI(boolean show) {
        ui = show;
    }
}
