// Stand-in for the android-youtube-player library (not served here): a view that sets up a
// YouTubePlayer and hands it over when ready.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;

public class YouTubePlayerView extends FrameLayout {
    private final PlayerUIController uiController = new PlayerUIController();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private YouTubePlayer player;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The player once initialize has set it up, else null. */
    public YouTubePlayer getPlayer() {
        return player;
    }

    public PlayerUIController getPlayerUIController() {
        return uiController;
    }

    /** Makes the view fill its parent. */
    public void enterFullScreen() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
    }

    /** Sets up the player; the listener gets it on the main thread, then the player is ready. */
    public void initialize(YouTubePlayerInitListener listener, boolean handleNetworkEvents) {
        player = new YouTubePlayer(handler);
        handler.post(() -> {
            listener.onInitSuccess(player);
            player.ready();
        });
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
        }
    }
}
