// Stand-in for the android-youtube-player library (not served here): plays a loaded video by id;
// while playing, the position moves one second a second within the video's length, which is 0
// until a test's own call sets it (setVideoDuration). Listeners hear about it on the main thread.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.os.Handler;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {
    private final Handler handler;
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private final Runnable tick = this::tick;
    private String videoId;
    private float second;
    private float duration;
    private PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNSTARTED;
    private boolean released;

    YouTubePlayer(Handler handler) {
        this.handler = handler;
    }

    public void addListener(YouTubePlayerListener listener) {
        listeners.add(listener);
    }

    void ready() {
        for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onReady();
        }
    }

    /** Loads a video and plays it from startSeconds. */
    public void loadVideo(String videoId, float startSeconds) {
        if (released) {
            return;
        }
        this.videoId = videoId;
        this.duration = 0;
        this.second = startSeconds;
        setState(PlayerConstants.PlayerState.BUFFERING);
        reportSecond();
        setState(PlayerConstants.PlayerState.PLAYING);
    }

    /** The id of the loaded video, else null. */
    public String getVideoId() {
        return videoId;
    }

    public void play() {
        if (!released && videoId != null) {
            setState(PlayerConstants.PlayerState.PLAYING);
        }
    }

    public void pause() {
        if (!released && videoId != null) {
            setState(PlayerConstants.PlayerState.PAUSED);
        }
    }

    public void seekTo(float seconds) {
        if (!released && videoId != null) {
            second = seconds;
            reportSecond();
        }
    }

    /** Test call: the loaded video turns out this long. */
    public void setVideoDuration(float seconds) {
        duration = seconds;
        for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onVideoDuration(seconds);
        }
    }

    void release() {
        released = true;
        handler.removeCallbacks(tick);
        listeners.clear();
    }

    private void setState(PlayerConstants.PlayerState newState) {
        state = newState;
        handler.removeCallbacks(tick);
        if (state == PlayerConstants.PlayerState.PLAYING) {
            handler.postDelayed(tick, 1000);
        }
        for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onStateChange(newState);
        }
    }

    private void tick() {
        if (duration <= 0) {
            // The length is not known yet: the video goes on playing.
            handler.postDelayed(tick, 1000);
        } else if (second + 1 >= duration) {
            second = duration;
            reportSecond();
            setState(PlayerConstants.PlayerState.ENDED);
        } else {
            second += 1;
            reportSecond();
            handler.postDelayed(tick, 1000);
        }
    }

    private void reportSecond() {
        for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onCurrentSecond(second);
        }
    }
}
