package com.belsavia.tveverywhere.ui.tv.player.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belsavia.tveverywhere.core.data.YoutubePlaylistItem;
import com.belsavia.tveverywhere.ui.tv.channels.DetailsActivity;
import com.globecastwebtv.arabsattve.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;

import androidx.fragment.app.FragmentActivity;

import app.tv.playback.media.PlaybackControls;

import java.util.ArrayList;
import java.util.List;

public class YoutubeVideoActivity extends FragmentActivity implements PlaybackControls {

    public YouTubePlayerView playerView;
    public YouTubePlayer youTubePlayer;
    public VideoChannelFragment channelFragment;

    public YoutubePlaylistItem currentItem;
    public List<YoutubePlaylistItem> playlist;
    public int playlistIndex;

    public float currentSeconds;
    public float durationSeconds;
    public boolean playing;

    // Keeps a seek target within the length of the video.
    public final float clampSeek(float value) {
        return Math.max(0, Math.min(value, durationSeconds));
    }

    public final void hideControls() {
        // The player's own UI is hidden, so the fragment overlay is the only control surface.
        PlayerUIController controller = playerView.getPlayerUIController();

        controller.showFullscreenButton(false);
        controller.showVideoTitle(false);
        controller.showSeekBar(false);
        controller.showPlayPauseButton(false);
        controller.showYouTubeButton(false);

        controller.showUI(false);
    }

    public static void start(Context context, List<YoutubePlaylistItem> items, int index) {
        final Intent intent = new Intent(context, YoutubeVideoActivity.class);
        intent.putParcelableArrayListExtra(VideoChannelFragment.EXTRA_ITEMS, new ArrayList<>(items));
        intent.putExtra(VideoChannelFragment.EXTRA_INDEX, index);
        context.startActivity(intent);
    }

    private void attachListener(YouTubePlayer player) {
        player.addListener(new AbstractYouTubePlayerListener() {

            @Override
            public void onCurrentSecond(float second) {
                super.onCurrentSecond(second);

                currentSeconds = second;
                // Every progress tick rebuilds the controls row in the fragment.
                syncFragment();
            }

            @Override
            public void onReady() {
                // youTubePlayer stays null until this callback runs. play(), pause() and rewind()
                // do nothing before it, and playVideo checks for null first.
                youTubePlayer = player;

                playerView.enterFullScreen();
                hideControls();

                // Playback of the current item starts at second 0.
                player.loadVideo(YoutubeVideoActivity.this.currentItem.id, 0);
                syncFragment();
            }

            @Override
            public void onStateChange(PlayerConstants.PlayerState state) {
                super.onStateChange(state);

                // Buffering counts as playing, so the toggle pauses while buffering.
                playing = (state == PlayerConstants.PlayerState.PLAYING) || (state == PlayerConstants.PlayerState.BUFFERING);
                syncFragment();
            }

            @Override
            public void onVideoDuration(float duration) {
                super.onVideoDuration(duration);

                // The duration is the upper bound for clampSeek. Until this value arrives it is 0,
                // so every seek clamps to 0.
                durationSeconds = duration;
                syncFragment();
            }

        });
    }

    public final void initPlayer() {
        playerView = findViewById(R.id.videochannel_player);

        // The player view never takes focus, so D-pad keys go to the key listener on
        // video_player_controls.
        playerView.setFocusable(false);
        playerView.setFocusableInTouchMode(false);
        playerView.setClickable(false);

        // The listener is attached when initialization completes. All state fields are then fed by
        // its callbacks.
        playerView.initialize(this::attachListener, true);
    }

    public final void syncFragment() {
        channelFragment.updateProgress(durationSeconds, currentSeconds, playing);
    }

    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // With the overlay hidden, up, down and center show it and move focus into it, while left
        // and right step through the playlist. With the overlay shown, Back hides it and returns
        // focus to the controls view.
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
        if (youTubePlayer != null) {
            youTubePlayer.play();
        }
    }

    public final void releasePlayer() {
        playerView.release();
    }

    // Toggles between playing and paused.
    @Override
    public void play() {
        if (youTubePlayer == null) {
            return;
        }
        if (playing) {
            youTubePlayer.pause();
        } else {
            youTubePlayer.play();
        }

        // The playing flag is not flipped here. It changes when onStateChange reports the new
        // state.
        syncFragment();
    }

    // Seeks ten seconds back.
    @Override
    public void pause() {
        if (youTubePlayer == null) {
            return;
        }
        youTubePlayer.seekTo(clampSeek(currentSeconds - 10.0f));
        syncFragment();
    }

    // Opens the details screen of the current item.
    @Override
    public void stop() {
        DetailsActivity.start(this, currentItem);
    }

    // Seeks ten seconds forward.
    @Override
    public void rewind() {
        if (youTubePlayer == null) {
            return;
        }
        youTubePlayer.seekTo(clampSeek(currentSeconds + 10.0f));
        syncFragment();
    }

    @Override
    public void next() {
        // At the last item this does nothing.
        if ((playlistIndex + 1) >= playlist.size()) {
            return;
        }

        // Each step starts a new activity with the whole list and the new index, then finishes
        // this one.
        YoutubeVideoActivity.start(this, playlist, playlistIndex + 1);
        finish();
    }

    @Override
    public void previous() {
        if ((playlistIndex - 1) < 0) {
            return;
        }

        YoutubeVideoActivity.start(this, playlist, playlistIndex - 1);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_player);

        // Every later use of channelFragment assumes this lookup found a VideoChannelFragment.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.videochannel_playback_controls_fragment);
        if (f instanceof VideoChannelFragment) {
            channelFragment = (VideoChannelFragment) f;
        }

        playlist = getIntent().getParcelableArrayListExtra(VideoChannelFragment.EXTRA_ITEMS);
        playlistIndex = getIntent().getIntExtra(VideoChannelFragment.EXTRA_INDEX, 0);
        // The index is not range-checked. An index outside the list throws here.
        currentItem = playlist.get(playlistIndex);

        findViewById(R.id.video_player_controls).requestFocus();
        findViewById(R.id.video_player_controls).setOnKeyListener((view, keyCode, event) -> onKey(view, keyCode,event));

        initPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The video pauses with the activity, and onResume plays it on; onDestroy releases the
        // player view.
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        playVideo();
    }

}
