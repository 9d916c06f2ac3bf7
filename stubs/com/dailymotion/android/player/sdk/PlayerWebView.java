// Stand-in for the Dailymotion player library (not served here): a view that loads a video by
// id, reports ready (i.b.a.a.a.c.v) and progress (i.b.a.a.a.c.g0) on the main thread, and takes
// play, pause and seek, under the member names DailymotionVideoActivity uses. While playing, the
// position moves one second a second within the video's length, which is 0 until a test's own
// call sets it (setVideoDuration).
package com.dailymotion.android.player.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import i.b.a.a.a.c.g0;
import i.b.a.a.a.c.v;
import i.b.a.a.a.c.w;

public class PlayerWebView extends FrameLayout {
    public interface PlayerEventListener {
        void onEvent(w event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private PlayerEventListener listener;
    private String videoId;
    private long positionMs;
    private float durationSeconds;
    private boolean playing;
    private boolean released;

    public PlayerWebView(Context context) {
        super(context);
    }

    public PlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerEventListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    /** The position in milliseconds. */
    public long getPosition() {
        return positionMs;
    }

    /** The length in seconds. */
    public float getDuration() {
        return durationSeconds;
    }

    /** The id of the loaded video, else null. */
    public String getVideoId() {
        return videoId;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Loads a video; the ready event follows. */
    public void g(String videoId) {
        this.videoId = videoId;
        positionMs = 0;
        durationSeconds = 0;
        handler.post(() -> send(new v()));
    }

    /** Pauses. */
    public void i() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    /** Plays. */
    public void j() {
        if (!released && videoId != null && !playing) {
            playing = true;
            handler.postDelayed(tick, 1000);
        }
    }

    /** Releases the player: it plays and reports no more. */
    public void l() {
        i();
        released = true;
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    /** Seeks to a position in seconds. */
    public void m(float seconds) {
        if (!released && videoId != null) {
            positionMs = Math.round(seconds * 1000.0);
            send(new g0());
        }
    }

    /** Shows or hides the player's own controls. */
    public void o(boolean show) {
    }

    /** Test call: the loaded video turns out this long. */
    public void setVideoDuration(float seconds) {
        durationSeconds = seconds;
        send(new g0());
    }

    private void tick() {
        if (durationSeconds <= 0) {
            // The length is not known yet: the video goes on playing.
            handler.postDelayed(tick, 1000);
            return;
        }
        positionMs = Math.min(positionMs + 1000, Math.round(durationSeconds * 1000.0));
        if (positionMs >= Math.round(durationSeconds * 1000.0)) {
            playing = false;
        } else {
            handler.postDelayed(tick, 1000);
        }
        send(new g0());
    }

    private void send(w event) {
        if (listener != null) {
            listener.onEvent(event);
        }
    }
}
