/*
 * Provides the on-screen playback controls for LiveChannelActivity as a Leanback controls row. It
 * reads the same intent extras as the activity to learn its channel. It then routes both button
 * clicks and remote keys to the activity's public methods. The activity pushes state back through
 * setTracksAvailable, enableTimeShift, showError and updatePlayback. Each of these stores the new
 * values in fields and rebuilds the whole row through createControls, so the row always reflects
 * the latest fields. The row is replaced at adapter position 0, which onCreate fills first.
 */
package com.belsavia.tveverywhere.ui.tv.player.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.beldevel.player.wrapper.PlayerWrapper;
import com.beldevel.player.wrapper.TrackType;
import com.belsavia.tveverywhere.core.data.LiveChannel;

import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ControlButtonPresenterSelector;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;

import media.tv.client.ui.screens.player.live.PlaybackSpeed;
import media.tv.client.ui.screens.player.live.TrackErrorBinder;
import app.tv.playback.controls.AboutAction;
import app.tv.playback.controls.AudioTrackAction;
import app.tv.playback.controls.FastForwardAction;
import app.tv.playback.controls.FastRewindAction;
import app.tv.playback.controls.LiveAction;
import app.tv.playback.controls.SubtitlesTrackAction;
import app.tv.playback.controls.VideoTrackAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveChannelFragment extends PlaybackSupportFragment {

    /**
     * Used only as the item shown by the controls row.
     */
    public LiveChannel channel;

    public PlaybackControlsRowPresenter controlsRowPresenter;
    public PlaybackControlsRow playbackControls;

    public PlaybackControlsRow.PlayPauseAction playPauseAction;
    public PlaybackControlsRow.SkipPreviousAction previousAction;
    public PlaybackControlsRow.SkipNextAction nextAction;
    public FastRewindAction rewindAction;
    public FastForwardAction forwardAction;
    public LiveAction seekToLiveAction;
    public VideoTrackAction videoTracksAction;
    public AudioTrackAction audioTracksAction;
    public AboutAction detailsAction;
    public SubtitlesTrackAction subtitlesAction;

    /**
     * Holds the error text that the row presenter displays; showError changes it and rebuilds the
     * row.
     */
    public TrackErrorBinder errorState;

    /**
     * Filled from the activity when the stream becomes ready; a type with no entry counts as
     * unavailable.
     */
    public Map<TrackType, Boolean> trackSupport = new HashMap<>();
    /**
     * Once set by enableTimeShift it stays true, which adds the scan buttons and starts position
     * tracking.
     */
    public boolean hasTimeShift;
    public boolean live;
    /**
     * The three positions are updated only while time shift is on; otherwise they stay 0.
     */
    public long duration;
    public long position;
    public long bufferedPosition;

    /**
     * Actions are matched by id, so each button maps to exactly one activity call; unmatched ids
     * do nothing.
     */
    private void onPlaybackAction(Action action) {
        final LiveChannelActivity liveChannelActivity = (LiveChannelActivity) getActivity();

        if (action.getId() == playPauseAction.getId()) {
            liveChannelActivity.playPause();
        } else if (action.getId() == nextAction.getId()) {
            liveChannelActivity.next();
        } else if (action.getId() == previousAction.getId()) {
            liveChannelActivity.previous();
        } else if (action.getId() == rewindAction.getId()) {
            liveChannelActivity.rewind();
        } else if (action.getId() == forwardAction.getId()) {
            liveChannelActivity.fastForward();
        } else if (action.getId() == seekToLiveAction.getId()) {
            liveChannelActivity.goToLive();
        } else if (action.getId() == videoTracksAction.getId()) {
            liveChannelActivity.showTracks(TrackType.VIDEO);
        } else if (action.getId() == audioTracksAction.getId()) {
            liveChannelActivity.showTracks(TrackType.AUDIO);
        } else if (action.getId() == subtitlesAction.getId()) {
            liveChannelActivity.showTracks(TrackType.SUBTITLES);
        } else if (action.getId() == detailsAction.getId()) {
            liveChannelActivity.showDetails();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        final Intent activityIntent = getActivity().getIntent();
        final List<LiveChannel> channels = activityIntent.getParcelableArrayListExtra(LiveChannelActivity.EXTRA_ITEMS);
        final int index = activityIntent.getIntExtra(LiveChannelActivity.EXTRA_INDEX, 0);
        // The channel comes from the same extras the activity uses, so both agree on which list
        // entry is playing.
        channel = channels.get(index);

        playPauseAction = new PlaybackControlsRow.PlayPauseAction(context);
        previousAction = new PlaybackControlsRow.SkipPreviousAction(context);
        nextAction = new PlaybackControlsRow.SkipNextAction(context);
        rewindAction = new FastRewindAction(context);
        forwardAction = new FastForwardAction(context);
        seekToLiveAction = new LiveAction(context);
        videoTracksAction = new VideoTrackAction(context);
        audioTracksAction = new AudioTrackAction(context);
        subtitlesAction = new SubtitlesTrackAction(context);
        detailsAction = new AboutAction(context);

        setBackgroundType(PlaybackSupportFragment.BG_LIGHT);
        setControlsOverlayAutoHideEnabled(true);
        hideControlsOverlay(false);
        setOnKeyInterceptListener(this::onKeyEvent);

        errorState = new TrackErrorBinder();

        // The error binder is passed to the row presenter so that setting an error message shows
        // up in the row.
        controlsRowPresenter = new PlaybackControlsRowPresenter(errorState);
        controlsRowPresenter.setOnActionClickedListener(this::onPlaybackAction);

        final ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(PlaybackControlsRow.class, controlsRowPresenter);

        // The first row is built before any player exists, so it has only previous, play/pause,
        // next and details.
        playbackControls = createControls();

        final ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(presenterSelector);
        rowsAdapter.add(playbackControls);
        setAdapter(rowsAdapter);
    }

    public final boolean onKeyEvent(View view, int keyCode, KeyEvent keyEvent) {
        final boolean down = keyEvent.getAction() == KeyEvent.ACTION_DOWN;
        // Left, right and media next/previous switch channels only on key down while the controls
        // overlay is hidden; otherwise the key passes through.
        final boolean shouldSkip = !isControlsOverlayVisible() && down;

        final LiveChannelActivity fragmentActivity = (LiveChannelActivity) getActivity();
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (down) {
                    // Posting runs the activity call after the current key dispatch finishes.
                    // Returning true stops the key from reaching the focused control.
                    getView().post(fragmentActivity::playPause);
                    return true;
                }
                return false;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // With the overlay visible the key returns false, so left and right move focus
                // between buttons instead of changing channel.
                if (shouldSkip) getView().post(fragmentActivity::next);
                return shouldSkip;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (shouldSkip) getView().post(fragmentActivity::previous);
                return shouldSkip;

            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (down) {
                    getView().post(fragmentActivity::rewind);
                    return true;
                }
                return false;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (down) {
                    getView().post(fragmentActivity::fastForward);
                    return true;
                }
                return false;

            default:
                return false;
        }
    }

    public final boolean hasTracks(TrackType type) {
        final Boolean tracksAvailable = trackSupport.get(type);
        // A missing entry gives null, which is treated as no tracks.
        return tracksAvailable != null && tracksAvailable;
    }

    public final PlaybackControlsRow createControls() {
        final PlaybackControlsRow playbackControlsRow = new PlaybackControlsRow(channel);
        final ControlButtonPresenterSelector presenterSelector = new ControlButtonPresenterSelector();

        final ArrayObjectAdapter primaryActionAdapter = new ArrayObjectAdapter(presenterSelector);
        primaryActionAdapter.add(previousAction);
        primaryActionAdapter.add(playPauseAction);
        primaryActionAdapter.add(nextAction);

        if (hasTimeShift) {
            // The inserts shift later items. The row becomes previous, rewind, play/pause,
            // forward, next, and the live button then goes between play/pause and forward.
            primaryActionAdapter.add(1, rewindAction);
            primaryActionAdapter.add(3, forwardAction);
            // Offer the live action only when playback is more than 45 seconds behind the end
            if (live && (duration - position) > 45 * 1000) {
                primaryActionAdapter.add(3, seekToLiveAction);
            }
        }

        playbackControlsRow.setPrimaryActionsAdapter(primaryActionAdapter);
        playbackControlsRow.setDuration(duration);
        playbackControlsRow.setCurrentPosition(position);
        playbackControlsRow.setBufferedPosition(bufferedPosition);

        final ArrayObjectAdapter secondaryActionAdapter = new ArrayObjectAdapter(presenterSelector);
        if (hasTracks(TrackType.VIDEO)) {
            secondaryActionAdapter.add(videoTracksAction);
        }
        if (hasTracks(TrackType.AUDIO)) {
            secondaryActionAdapter.add(audioTracksAction);
        }
        if (hasTracks(TrackType.SUBTITLES)) {
            secondaryActionAdapter.add(subtitlesAction);
        }
        // Details is always offered, whatever tracks are available.
        secondaryActionAdapter.add(detailsAction);
        playbackControlsRow.setSecondaryActionsAdapter(secondaryActionAdapter);

        return playbackControlsRow;
    }

    public final void refreshControls() {
        final ArrayObjectAdapter rowsAdapter = (ArrayObjectAdapter) getAdapter();
        playbackControls = createControls();
        // Each refresh builds a new row and swaps it in rather than changing the old one, so it
        // requires the adapter set in onCreate.
        rowsAdapter.replace(0, playbackControls);
        rowsAdapter.notifyArrayItemRangeChanged(0, rowsAdapter.size());
    }

    public void setTracksAvailable(TrackType trackType, boolean available) {
        trackSupport.put(trackType, available);
        refreshControls();
    }

    public void showError(String error) {
        errorState.setErrorMessage(error);
        refreshControls();
    }

    public void enableTimeShift(boolean isLive) {
        hasTimeShift = true;
        live = isLive;
        refreshControls();
    }

    public void updatePlayback(PlayerWrapper player, PlaybackSpeed rewindStep, PlaybackSpeed forwardStep) {
        // The pause icon shows only during normal playback; while scanning, the play icon signals
        // that play/pause will resume.
        playPauseAction.setIndex(
                player.isPlaying() && rewindStep == null && forwardStep == null
                        ? PlaybackControlsRow.PlayPauseAction.INDEX_PAUSE : PlaybackControlsRow.PlayPauseAction.INDEX_PLAY);
        // Index 0 is the idle icon, and each speed uses its ordinal plus one. The first speed,
        // with ordinal 0, gives index 1.
        rewindAction.setIndex(rewindStep == null ? 0 : rewindStep.ordinal() + 1);
        forwardAction.setIndex(forwardStep == null ? 0 : forwardStep.ordinal() + 1);
        if (hasTimeShift) {
            // The player values are rounded to longs so that createControls can compare them in
            // its live-gap check.
            duration = Math.round(player.getDuration(false));
            position = Math.round(player.getPosition(false));
            bufferedPosition = Math.round(player.getBufferedPosition(false));
        }
        // The activity's one-second timer calls this method, so the row and its seek bar are
        // rebuilt every second during playback.
        refreshControls();
    }

}
