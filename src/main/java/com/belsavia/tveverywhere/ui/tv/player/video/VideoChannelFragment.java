package com.belsavia.tveverywhere.ui.tv.player.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ControlButtonPresenterSelector;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;

import app.tv.playback.controls.AboutAction;
import app.tv.playback.media.ItemTitlePresenter;
import app.tv.playback.media.PlaybackControls;

public class VideoChannelFragment extends PlaybackSupportFragment {

    public static final String TAG = VideoChannelFragment.class.getSimpleName();

    public static final String EXTRA_INDEX = TAG + ".EXTRA_INDEX";
    public static final String EXTRA_ITEMS = TAG + ".EXTRA_ITEMS";

    public ItemTitlePresenter itemStore;
    public PlaybackControlsRowPresenter controlsRowPresenter;

    public PlaybackControlsRow.PlayPauseAction playPauseAction;
    public PlaybackControlsRow.SkipPreviousAction previousAction;
    public PlaybackControlsRow.SkipNextAction nextAction;
    public PlaybackControlsRow.RewindAction rewindAction;
    public PlaybackControlsRow.FastForwardAction forwardAction;
    public AboutAction detailsAction;

    public PlaybackControlsRow controlsRow;

    public Parcelable currentItem;

    public long positionMs;
    public long durationMs;

    private void onActionClicked(Action action) {
        // The host activity must implement PlaybackControls, or this cast throws.
        PlaybackControls controls = (PlaybackControls) getActivity();

        // Actions are matched by their ids. The rewind action calls pause() and the forward
        // action calls rewind(). In the activities these seek ten seconds back and forward, so
        // both sides must change together.
        if (action.getId() == playPauseAction.getId()) {
            controls.play();
        } else if (action.getId() == nextAction.getId()) {
            controls.next();
        } else if (action.getId() == previousAction.getId()) {
            controls.previous();
        } else if (action.getId() == rewindAction.getId()) {
            controls.pause();
        } else if (action.getId() == forwardAction.getId()) {
            controls.rewind();
        } else if (action.getId() == detailsAction.getId()) {
            controls.stop();
        }
    }

    public final PlaybackControlsRow buildControlsRow() {
        // The row is rebuilt from currentItem, durationMs and positionMs. The order of the add
        // calls sets the left-to-right order of the buttons.
        final PlaybackControlsRow controlsRow = new PlaybackControlsRow(currentItem);
        final ControlButtonPresenterSelector presenter = new ControlButtonPresenterSelector();

        final ArrayObjectAdapter primaryActionsAdapter = new ArrayObjectAdapter(presenter);
        primaryActionsAdapter.add(previousAction);
        primaryActionsAdapter.add(rewindAction);
        primaryActionsAdapter.add(playPauseAction);
        primaryActionsAdapter.add(forwardAction);
        primaryActionsAdapter.add(nextAction);

        controlsRow.setPrimaryActionsAdapter(primaryActionsAdapter);

        controlsRow.setDuration(durationMs);
        controlsRow.setCurrentPosition(positionMs);

        final ArrayObjectAdapter secondaryActionsAdapter = new ArrayObjectAdapter(presenter);
        secondaryActionsAdapter.add(detailsAction);

        controlsRow.setSecondaryActionsAdapter(secondaryActionsAdapter);

        return controlsRow;
    }

    public final void refreshControls() {
        final ArrayObjectAdapter rowsAdapter = (ArrayObjectAdapter) getAdapter();
        // Row 0 is replaced by a freshly built row on every progress update, so the shown position
        // tracks the latest values.
        rowsAdapter.replace(0, controlsRow = buildControlsRow());
        rowsAdapter.notifyArrayItemRangeChanged(0, rowsAdapter.size());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        // Reads the same extras the host activity reads, so this item matches the activity's
        // currentItem.
        currentItem = getActivity().getIntent().getParcelableArrayListExtra(EXTRA_ITEMS).get(getActivity().getIntent().getIntExtra(EXTRA_INDEX, 0));

        playPauseAction = new PlaybackControlsRow.PlayPauseAction(context);

        previousAction = new PlaybackControlsRow.SkipPreviousAction(context);
        nextAction = new PlaybackControlsRow.SkipNextAction(context);

        rewindAction = new PlaybackControlsRow.RewindAction(context);
        forwardAction = new PlaybackControlsRow.FastForwardAction(context);

        detailsAction = new AboutAction(context);

        setBackgroundType(PlaybackSupportFragment.BG_LIGHT);
        setControlsOverlayAutoHideEnabled(true);
        hideControlsOverlay(false);

        setOnKeyInterceptListener((view, keyCode, event) -> onPlayerKey(view, keyCode, event));

        itemStore = new ItemTitlePresenter();
        controlsRowPresenter = new PlaybackControlsRowPresenter(itemStore);
        controlsRowPresenter.setOnActionClickedListener(this::onActionClicked);

        ClassPresenterSelector selector = new ClassPresenterSelector();
        selector.addClassPresenter(PlaybackControlsRow.class, controlsRowPresenter);

        controlsRow = buildControlsRow();
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(selector);
        rowsAdapter.add(controlsRow);

        setAdapter(rowsAdapter);
    }

    public final boolean onPlayerKey(View view, int keyCode, KeyEvent event) {
        boolean downEvent = (event.getAction() == KeyEvent.ACTION_DOWN);
        // Track changes are only sent while the controls overlay is hidden.
        boolean canSendEvents = !isControlsOverlayVisible() && downEvent;

        final PlaybackControls controls = (PlaybackControls) getActivity();

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (canSendEvents) {
                    getView().post(controls::next);
                    return true;
                }
                return false;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (canSendEvents) {
                    getView().post(controls::previous);
                    return true;
                }
                return false;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                // Seeking and play/pause keys work whether or not the overlay is shown. Only track
                // skipping is limited to the hidden overlay.
                if (downEvent) {
                    getView().post(controls::rewind);
                    return true;
                }
                return false;

            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (downEvent) {
                    getView().post(controls::pause);
                    return true;
                }
                return false;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (downEvent) {
                    getView().post(controls::play);
                    return true;
                }
                return false;

            default:
                return false;
        }
    }

    public void updateProgress(float durationSeconds, float currentSeconds, boolean isPlaying) {
        // Index 1 is set while playing and 0 otherwise.
        this.playPauseAction.setIndex(isPlaying
                ? PlaybackControlsRow.PlayPauseAction.INDEX_PAUSE : PlaybackControlsRow.PlayPauseAction.INDEX_PLAY);

        // Seconds become whole milliseconds, so 12.5 s becomes 12500 ms.
        this.durationMs = Math.round(durationSeconds * 1000.0f);
        this.positionMs = Math.round(currentSeconds * 1000.0f);

        refreshControls();
    }

}
