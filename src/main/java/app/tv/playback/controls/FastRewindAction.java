/*
 * Leanback multi-state rewind control. Index 0 is the plain rewind state with the theme's icon,
 * and each further index i stands for the PlaybackSpeed at position i-1, with labels formatted
 * from that speed's factor. Only index 0 gets a drawable, so the speed states have null icons. The
 * action also answers the media rewind key.
 */
package app.tv.playback.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

import com.globecastwebtv.arabsattve.R;

import androidx.leanback.widget.PlaybackControlsRow;

import media.tv.client.ui.screens.player.live.PlaybackSpeed;

public class FastRewindAction extends PlaybackControlsRow.MultiAction {

    public FastRewindAction(Context context) {
        super(R.id.lb_control_fast_rewind);
        int countOfSpeeds = PlaybackSpeed.values().length;
        Drawable[] drawables = new Drawable[countOfSpeeds + 1];
        // May be null when the theme defines no playback controls icon set.
        drawables[0] = ControlIcons.loadThemeDrawable(context,
                androidx.leanback.R.styleable.lbPlaybackControlsActionIcons_rewind);
        setDrawables(drawables);

        // getActionCount() reflects the drawable count set by setDrawables(), keeping all three
        // arrays the same length.
        String[] descriptions = new String[getActionCount()];
        descriptions[0] = context.getString(R.string.lb_playback_controls_rewind);

        String[] labels = new String[getActionCount()];
        labels[0] = descriptions[0];
        // Example: with three speeds i runs 1 to 3, and the first speed's factor fills index 1, so
        // the speed states sit one place after index 0.
        for (int i = 1; i <= countOfSpeeds; ++i) {
            int speedFactor = PlaybackSpeed.values()[i - 1].getSpeedFactor();
            descriptions[i] = context.getResources().
                    getString(R.string.lb_control_display_rewind_multiplier, speedFactor);
            labels[i] = context.getResources().
                    getString(R.string.lb_playback_controls_rewind_multiplier, speedFactor);
        }
        setLabels(descriptions);
        setSecondaryLabels(labels);
        addKeyCode(KeyEvent.KEYCODE_MEDIA_REWIND);
    }
}
