/*
 * Leanback multi-state fast-forward control. Index 0 is the plain fast-forward state with the
 * theme's icon, and each further index i stands for the PlaybackSpeed at position i-1, with labels
 * formatted from that speed's factor. Only index 0 gets a drawable, so the speed states have null
 * icons. The action also answers the media fast-forward key.
 */
package app.tv.playback.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

import com.globecastwebtv.arabsattve.R;

import androidx.leanback.widget.PlaybackControlsRow;

import media.tv.client.ui.screens.player.live.PlaybackSpeed;

public class FastForwardAction extends PlaybackControlsRow.MultiAction {

    public FastForwardAction(Context context) {
        super(R.id.lb_control_fast_forward);
        final int countOfSpeeds = PlaybackSpeed.values().length;
        Drawable[] drawables = new Drawable[countOfSpeeds + 1];
        // May be null when the theme defines no playback controls icon set.
        drawables[0] = ControlIcons.loadThemeDrawable(context,
                androidx.leanback.R.styleable.lbPlaybackControlsActionIcons_fast_forward);
        setDrawables(drawables);

        // Sized from getActionCount() after setDrawables(), so the string arrays match the drawable
        // count.
        String[] descriptions = new String[getActionCount()];
        descriptions[0] = context.getString(R.string.lb_playback_controls_fast_forward);

        String[] labels = new String[getActionCount()];
        labels[0] = descriptions[0];
        // Example: with three speeds the arrays hold four entries and i runs 1 to 3; a speed whose
        // factor is 2 at position 0 fills index 1 with strings formatted with 2.
        for (int i = 1; i <= countOfSpeeds; ++i) {
            int speedFactor = PlaybackSpeed.values()[i - 1].getSpeedFactor();
            descriptions[i] = context.getResources().
                    getString(R.string.lb_control_display_fast_forward_multiplier, speedFactor);
            labels[i] = context.getResources().
                    getString(R.string.lb_playback_controls_fast_forward_multiplier, speedFactor);
        }
        setLabels(descriptions);
        setSecondaryLabels(labels);
        addKeyCode(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
    }
}
