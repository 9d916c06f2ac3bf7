package com.belsavia.tveverywhere.ui.tv.player.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.beldevel.player.wrapper.PlayerWrapper;
import com.beldevel.player.wrapper.TrackType;
import com.belsavia.tveverywhere.core.data.LiveChannel;

import f.o.q.m_2;
import f.o.w.i1;
import f.o.w.j1;
import f.o.w.j_2;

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

/**
 * Playback controls row for LiveChannelActivity; it reads the same intent extras to find the
 * channel and forwards every action to the activity.
 */
public class LiveChannelFragment extends m_2 {

    public LiveChannel channel;

    public j1 actionDispatcher;
    public i1 playbackControls;

    public i1.e_2 playPauseAction;
    public i1.h_2 previousAction;
    public i1.g_2 nextAction;
    public FastRewindAction rewindAction;
    public FastForwardAction forwardAction;
    public LiveAction seekToLiveAction;
    public VideoTrackAction videoTracksAction;
    public AudioTrackAction audioTracksAction;
    public AboutAction detailsAction;
    public SubtitlesTrackAction subtitlesAction;

    public TrackErrorBinder errorState;

    public Map<TrackType, Boolean> trackSupport = new HashMap<>();
    public boolean hasTimeShift;
    public boolean live;
    public long duration;
    public long position;
    public long bufferedPosition;

    private void onPlaybackAction(f.o.w.b action) {
        final LiveChannelActivity liveChannelActivity = (LiveChannelActivity) o();

        // Actions are matched by id, so each action must have a distinct id.
        if (action.c() == playPauseAction.c()) {
            liveChannelActivity.playPause();
        } else if (action.c() == nextAction.c()) {
            liveChannelActivity.next();
        } else if (action.c() == previousAction.c()) {
            liveChannelActivity.previous();
        } else if (action.c() == rewindAction.c()) {
            liveChannelActivity.rewind();
        } else if (action.c() == forwardAction.c()) {
            liveChannelActivity.fastForward();
        } else if (action.c() == seekToLiveAction.c()) {
            liveChannelActivity.goToLive();
        } else if (action.c() == videoTracksAction.c()) {
            liveChannelActivity.showTracks(TrackType.VIDEO);
        } else if (action.c() == audioTracksAction.c()) {
            liveChannelActivity.showTracks(TrackType.AUDIO);
        } else if (action.c() == subtitlesAction.c()) {
            liveChannelActivity.showTracks(TrackType.SUBTITLES);
        } else if (action.c() == detailsAction.c()) {
            liveChannelActivity.showDetails();
        }
    }

    @Override
    public void h0(Bundle savedInstanceState) {
        super.h0(savedInstanceState);

        Context context = v();
        final Intent activityIntent = o().getIntent();
        final List<LiveChannel> channels = activityIntent.getParcelableArrayListExtra(LiveChannelActivity.EXTRA_ITEMS);
        final int index = activityIntent.getIntExtra(LiveChannelActivity.EXTRA_INDEX, 0);
        channel = channels.get(index);

        playPauseAction = new i1.e_2(context);
        previousAction = new i1.h_2(context);
        nextAction = new i1.g_2(context);
        rewindAction = new FastRewindAction(context);
        forwardAction = new FastForwardAction(context);
        seekToLiveAction = new LiveAction(context);
        videoTracksAction = new VideoTrackAction(context);
        audioTracksAction = new AudioTrackAction(context);
        subtitlesAction = new SubtitlesTrackAction(context);
        detailsAction = new AboutAction(context);

        M1(2);
        O1(true);
        D1(false);
        P1(this::onKeyEvent);

        errorState = new TrackErrorBinder();

        actionDispatcher = new j1(errorState);
        actionDispatcher.P(this::onPlaybackAction);

        final j_2 presenterSelector = new j_2();
        presenterSelector.c(i1.class, actionDispatcher);

        playbackControls = createControls();

        final f.o.w.d_2 rowsAdapter = new f.o.w.d_2(presenterSelector);
        rowsAdapter.q(playbackControls);
        L1(rowsAdapter);
    }

    public final boolean onKeyEvent(View view, int keyCode, KeyEvent keyEvent) {
        final boolean down = keyEvent.getAction() == KeyEvent.ACTION_DOWN;
        // Left, right and media next/previous switch channels only on key down while the condition
        // E1 is false; otherwise the key passes through.
        final boolean shouldSkip = !E1() && down;

        final LiveChannelActivity fragmentActivity = (LiveChannelActivity) o();
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (down) {
                    // Work is posted to the view so it runs after the key event is handled.
                    Q().post(fragmentActivity::playPause);
                    return true;
                }
                return false;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (shouldSkip) Q().post(fragmentActivity::next);
                return shouldSkip;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (shouldSkip) Q().post(fragmentActivity::previous);
                return shouldSkip;

            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (down) {
                    Q().post(fragmentActivity::rewind);
                    return true;
                }
                return false;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (down) {
                    Q().post(fragmentActivity::fastForward);
                    return true;
                }
                return false;

            default:
                return false;
        }
    }

    public final boolean hasTracks(TrackType type) {
        final Boolean tracksAvailable = trackSupport.get(type);
        return tracksAvailable != null && tracksAvailable;
    }

    public final i1 createControls() {
        final i1 playbackControlsRow = new i1(channel);
        final f.o.w.l_2 presenterSelector = new f.o.w.l_2();

        final f.o.w.d_2 primaryActionAdapter = new f.o.w.d_2(presenterSelector);
        primaryActionAdapter.q(previousAction);
        primaryActionAdapter.q(playPauseAction);
        primaryActionAdapter.q(nextAction);

        if (hasTimeShift) {
            // Inserting at 1 and then 3 gives previous, rewind, play/pause, fast forward, next.
            primaryActionAdapter.p(1, rewindAction);
            primaryActionAdapter.p(3, forwardAction);
            // Offer the live action only when playback is more than 45 seconds behind the end
            if (live && (duration - position) > 45 * 1000) {
                primaryActionAdapter.p(3, seekToLiveAction);
            }
        }

        playbackControlsRow.s(primaryActionAdapter);
        playbackControlsRow.q(duration);
        playbackControlsRow.p(position);
        playbackControlsRow.o(bufferedPosition);

        final f.o.w.d_2 secondaryActionAdapter = new f.o.w.d_2(presenterSelector);
        if (hasTracks(TrackType.VIDEO)) {
            secondaryActionAdapter.q(videoTracksAction);
        }
        if (hasTracks(TrackType.AUDIO)) {
            secondaryActionAdapter.q(audioTracksAction);
        }
        if (hasTracks(TrackType.SUBTITLES)) {
            secondaryActionAdapter.q(subtitlesAction);
        }
        // Details is always offered; track menus only when more than one track exists.
        secondaryActionAdapter.q(detailsAction);
        playbackControlsRow.t(secondaryActionAdapter);

        return playbackControlsRow;
    }

    public final void refreshControls() {
        final f.o.w.d_2 rowsAdapter = (f.o.w.d_2) A1();
        playbackControls = createControls();
        // The whole row is rebuilt and replaced at index 0 on every call, including the one-second
        // UI tick.
        rowsAdapter.v(0, playbackControls);
        rowsAdapter.u(0, rowsAdapter.n());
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
        // The action shows the playing state only while nothing is seeking; a seek step counts as
        // not playing.
        playPauseAction.l(player.isPlaying() && rewindStep == null && forwardStep == null ? 1 : 0);
        // Level 0 means off, so speeds map to ordinal plus one.
        rewindAction.l(rewindStep == null ? 0 : rewindStep.ordinal() + 1);
        forwardAction.l(forwardStep == null ? 0 : forwardStep.ordinal() + 1);
        if (hasTimeShift) {
            // Times are only read when time shift is on; otherwise the row keeps zeros.
            duration = Math.round(player.getDuration(false));
            position = Math.round(player.getPosition(false));
            bufferedPosition = Math.round(player.getBufferedPosition(false));
        }
        refreshControls();
    }

}
