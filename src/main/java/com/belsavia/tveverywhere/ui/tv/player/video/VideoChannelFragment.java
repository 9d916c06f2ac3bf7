package com.belsavia.tveverywhere.ui.tv.player.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;

import f.o.q.m_2;
import f.o.w.b;
import f.o.w.d_2;
import f.o.w.i1;
import f.o.w.j1;
import f.o.w.j_2;
import f.o.w.l_2;

import app.tv.playback.controls.AboutAction;
import app.tv.playback.media.ItemTitlePresenter;
import app.tv.playback.media.PlaybackControls;

public class VideoChannelFragment extends m_2 {

    public static final String TAG = VideoChannelFragment.class.getSimpleName();

    public static final String EXTRA_INDEX = TAG + ".EXTRA_INDEX";
    public static final String EXTRA_ITEMS = TAG + ".EXTRA_ITEMS";

    public ItemTitlePresenter itemStore;
    public j1 actionsAdapter;

    public i1.e_2 playPauseAction;
    public i1.h_2 previousAction;
    public i1.g_2 nextAction;
    public i1.f_2 rewindAction;
    public i1.a forwardAction;
    public AboutAction detailsAction;

    public i1 controlsRow;

    public Parcelable currentItem;

    public long positionMs;
    public long durationMs;

    private void onActionClicked(b action) {
        // The host activity must implement PlaybackControls, or this cast throws.
        PlaybackControls controls = (PlaybackControls) o();

        // Actions are matched by their c() value. The rewind action calls pause() and the forward
        // action calls rewind(). In the activities these seek ten seconds back and forward, so
        // both sides must change together.
        if (action.c() == playPauseAction.c()) {
            controls.play();
        } else if (action.c() == nextAction.c()) {
            controls.next();
        } else if (action.c() == previousAction.c()) {
            controls.previous();
        } else if (action.c() == rewindAction.c()) {
            controls.pause();
        } else if (action.c() == forwardAction.c()) {
            controls.rewind();
        } else if (action.c() == detailsAction.c()) {
            controls.stop();
        }
    }

    public final i1 buildControlsRow() {
        // The row is rebuilt from currentItem, durationMs and positionMs. The order of the q calls
        // sets the left-to-right order of the buttons.
        final i1 controlsRow = new i1(currentItem);
        final l_2 presenter = new l_2();

        final d_2 primaryActionsAdapter = new d_2(presenter);
        primaryActionsAdapter.q(previousAction);
        primaryActionsAdapter.q(rewindAction);
        primaryActionsAdapter.q(playPauseAction);
        primaryActionsAdapter.q(forwardAction);
        primaryActionsAdapter.q(nextAction);

        controlsRow.s(primaryActionsAdapter);

        controlsRow.q(durationMs);
        controlsRow.p(positionMs);

        final d_2 secondaryActionsAdapter = new d_2(presenter);
        secondaryActionsAdapter.q(detailsAction);

        controlsRow.t(secondaryActionsAdapter);

        return controlsRow;
    }

    public final void refreshControls() {
        final d_2 rowsAdapter = (d_2) A1();
        // Row 0 is replaced by a freshly built row on every progress update, so the shown position
        // tracks the latest values.
        rowsAdapter.v(0, controlsRow = buildControlsRow());
        rowsAdapter.u(0, rowsAdapter.n());
    }

    @Override
    public void h0(Bundle savedInstanceState) {
        super.h0(savedInstanceState);

        Context context = v();
        // Reads the same extras the host activity reads, so this item matches the activity's
        // currentItem.
        currentItem = o().getIntent().getParcelableArrayListExtra(EXTRA_ITEMS).get(o().getIntent().getIntExtra(EXTRA_INDEX, 0));

        playPauseAction = new i1.e_2(context);

        previousAction = new i1.h_2(context);
        nextAction = new i1.g_2(context);

        rewindAction = new i1.f_2(context);
        forwardAction = new i1.a(context);

        detailsAction = new AboutAction(context);

        M1(2);
        O1(true);
        D1(false);

        P1((view, keyCode, event) -> onPlayerKey(view, keyCode, event));

        itemStore = new ItemTitlePresenter();
        actionsAdapter = new j1(itemStore);
        actionsAdapter.P(this::onActionClicked);

        j_2 selector = new j_2();
        selector.c(i1.class, actionsAdapter);

        controlsRow = buildControlsRow();
        d_2 rowsAdapter = new d_2(selector);
        rowsAdapter.q(controlsRow);

        L1(rowsAdapter);
    }

    public final boolean onPlayerKey(View view, int keyCode, KeyEvent event) {
        boolean downEvent = (event.getAction() == KeyEvent.ACTION_DOWN);
        // Track changes are only sent while the controls overlay is hidden.
        boolean canSendEvents = !E1() && downEvent;

        final PlaybackControls controls = (PlaybackControls) o();

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (canSendEvents) {
                    Q().post(controls::next);
                    return true;
                }
                return false;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (canSendEvents) {
                    Q().post(controls::previous);
                    return true;
                }
                return false;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                // Seeking and play/pause keys work whether or not the overlay is shown. Only track
                // skipping is limited to the hidden overlay.
                if (downEvent) {
                    Q().post(controls::rewind);
                    return true;
                }
                return false;

            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (downEvent) {
                    Q().post(controls::pause);
                    return true;
                }
                return false;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (downEvent) {
                    Q().post(controls::play);
                    return true;
                }
                return false;

            default:
                return false;
        }
    }

    public void updateProgress(float durationSeconds, float currentSeconds, boolean isPlaying) {
        // Index 1 is set while playing and 0 otherwise.
        this.playPauseAction.l(isPlaying ? 1 : 0);

        // Seconds become whole milliseconds, so 12.5 s becomes 12500 ms.
        this.durationMs = Math.round(durationSeconds * 1000.0f);
        this.positionMs = Math.round(currentSeconds * 1000.0f);

        refreshControls();
    }

}
