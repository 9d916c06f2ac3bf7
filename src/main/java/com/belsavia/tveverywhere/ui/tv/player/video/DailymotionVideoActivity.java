package com.belsavia.tveverywhere.ui.tv.player.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dailymotion.android.player.sdk.PlayerWebView;
import com.belsavia.tveverywhere.core.data.DailymotionPlaylistItem;
import com.belsavia.tveverywhere.ui.tv.channels.DetailsActivity;
import com.globecastwebtv.arabsattve.R;

import androidx.fragment.app.FragmentActivity;

import i.b.a.a.a.c.g0;
import i.b.a.a.a.c.v;
import i.b.a.a.a.c.w;

import app.tv.playback.media.PlaybackControls;

import java.util.ArrayList;
import java.util.List;

public class DailymotionVideoActivity extends FragmentActivity implements PlaybackControls {

    public PlayerWebView playerWebView;
    public VideoChannelFragment channelFragment;

    public DailymotionPlaylistItem currentItem;
    public List<DailymotionPlaylistItem> playlist;
    public int playlistIndex;

    public float currentSeconds;
    public float durationSeconds;
    public boolean playing;

    // Keeps a seek target within the length of the video.
    public final float clampSeconds(float seconds) {
        return Math.max(0, Math.min(seconds, durationSeconds));
    }

    private void onPlayerEvent(w event) {
        if (event instanceof v) {
            Log.i("TEST", "PlaybackReadyEvent");
            // Once the player reports ready, playback starts without waiting for a key press.
            playerWebView.o(false);
            playerWebView.j();
            playing = true;
        } else if (event instanceof g0) {
            Log.i("TEST", "ProgressEvent pos: " + playerWebView.getPosition() + " dur: " + playerWebView.getDuration());
            // The position is divided by 1000 before it is stored. The fragment multiplies by 1000
            // again for display, so both sides must use the same unit.
            currentSeconds = (playerWebView.getPosition()/1000L);
            durationSeconds = playerWebView.getDuration();

            updateFragment();
        }
    }

    public static void start(Context context, List<DailymotionPlaylistItem> items, int index) {
        final Intent intent = new Intent(context, DailymotionVideoActivity.class);
        intent.putParcelableArrayListExtra(VideoChannelFragment.EXTRA_ITEMS, new ArrayList<>(items));
        intent.putExtra(VideoChannelFragment.EXTRA_INDEX, index);
        context.startActivity(intent);
    }

    @SuppressLint("LogNotTimber")
    public final void setupPlayer() {
        playerWebView = findViewById(R.id.videochannel_player);

        // The web view never takes focus, so D-pad keys go to the key listener on
        // video_player_controls.
        playerWebView.setFocusable(false);
        playerWebView.setFocusableInTouchMode(false);
        playerWebView.setClickable(false);

        // Loads the current item by its id. Progress and ready events then arrive through
        // onPlayerEvent.
        playerWebView.g(currentItem.id);
        playerWebView.setPlayerEventListener(this::onPlayerEvent);
    }

    public final void updateFragment() {
        channelFragment.updateProgress(durationSeconds, currentSeconds, playing);
    }

    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // With the overlay hidden, up, down and center show it and move focus into it, while left
        // and right step through the playlist. With the overlay shown, only Back is handled here.
        // It hides the overlay and returns focus to the controls view, so later keys reach this
        // listener again.
        if (!channelFragment.isControlsOverlayVisible() && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    channelFragment.showControlsOverlay(true);
                    channelFragment.getView().requestFocus();
                    return true;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // The step is posted, so the activity switch runs after the current key
                    // dispatch has finished.
                    channelFragment.getView().post(this::previous);
                    return true;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    channelFragment.getView().post(this::next);
                    return true;

                default:
                    return false;
            }
        } else if (channelFragment.isControlsOverlayVisible() && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    channelFragment.hideControlsOverlay(true);
                    findViewById(R.id.video_player_controls).requestFocus();
                    channelFragment.getView().clearFocus();
                    return true;

                default:
                    return false;
            }
        }

        return false;
    }

    public final void playVideo() {
        if (playerWebView != null) {
            playerWebView.j();
        }
    }

    public final void releasePlayer() {
        if (playerWebView != null) {
            playerWebView.i();
            playerWebView.l();
        }
    }

    // Toggles between playing and paused.
    @Override
    public void play() {
        if (playing) {
            playerWebView.i();
        } else {
            playerWebView.j();
        }

        // The playing flag changes here and when the ready player starts playing, with the
        // commands sent to the player.
        playing = !playing;
        updateFragment();
    }

    // Seeks ten seconds back.
    @Override
    public void pause() {
        playerWebView.m(clampSeconds(currentSeconds - 10.0f));
        updateFragment();
    }

    // Opens the details screen of the current item.
    @Override
    public void stop() {
        DetailsActivity.start(this, currentItem);
    }

    // Seeks ten seconds forward.
    @Override
    public void rewind() {
        playerWebView.m(clampSeconds(currentSeconds + 10.0f));
        updateFragment();
    }

    @Override
    public void next() {
        // At the last item this does nothing.
        if ((playlistIndex + 1) >= playlist.size()) {
            return;
        }

        // Each step starts a new activity with the whole list and the new index, then finishes
        // this one, so the back stack holds one player.
        DailymotionVideoActivity.start(this, playlist, playlistIndex + 1);
        finish();
    }

    @Override
    public void previous() {
        // At the first item this does nothing.
        if ((playlistIndex - 1) < 0) {
            return;
        }

        DailymotionVideoActivity.start(this, playlist, playlistIndex - 1);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailymotion_player);

        // Every later use of channelFragment assumes this lookup found a VideoChannelFragment.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.videochannel_playback_controls_fragment);
        if (f instanceof VideoChannelFragment) {
            channelFragment = (VideoChannelFragment) f;
        }

        playlist = getIntent().getParcelableArrayListExtra(VideoChannelFragment.EXTRA_ITEMS);
        playlistIndex = getIntent().getIntExtra(VideoChannelFragment.EXTRA_INDEX, 0);
        // The index is not range-checked. An index outside the list throws here.
        currentItem = playlist.get(playlistIndex);

        // Focus starts on the controls view so that its key listener receives remote keys.
        findViewById(R.id.video_player_controls).requestFocus();
        findViewById(R.id.video_player_controls).setOnKeyListener((view, keyCode, event) -> onKey(view, keyCode,event));

        setupPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The video pauses with the activity, and onResume plays it on unless the viewer had
        // paused it; onDestroy releases the player.
        if (playerWebView != null) {
            playerWebView.i();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playing) {
            playVideo();
        }
    }

}
