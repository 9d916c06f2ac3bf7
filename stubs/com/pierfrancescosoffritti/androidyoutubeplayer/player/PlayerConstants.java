// Stand-in for the android-youtube-player library (not served here): the player's constants.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

public final class PlayerConstants {
    private PlayerConstants() {
    }

    public enum PlayerState {
        UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING
    }
}
