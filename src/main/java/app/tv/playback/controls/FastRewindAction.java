package app.tv.playback.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

import com.globecastwebtv.arabsattve.R;

import f.o.w.i1;

import media.tv.client.ui.screens.player.live.PlaybackSpeed;

public class FastRewindAction extends i1.c {

    public FastRewindAction(Context context) {
        super(R.id.lb_control_fast_rewind);
        int countOfSpeeds = PlaybackSpeed.values().length;
        // Slot 0 is the idle rewind state; each later slot carries one PlaybackSpeed factor.
        Drawable[] drawables = new Drawable[countOfSpeeds + 1];
        drawables[0] = ControlIcons.loadThemeDrawable(context, 8);
        k(drawables);

        // j() reflects the drawable count set by k(), keeping all three arrays the same length.
        String[] descriptions = new String[j()];
        descriptions[0] = context.getString(R.string.lb_playback_controls_rewind);

        String[] labels = new String[j()];
        labels[0] = descriptions[0];
        for (int i = 1; i <= countOfSpeeds; ++i) {
            int speedFactor = PlaybackSpeed.values()[i - 1].getSpeedFactor();
            descriptions[i] = context.getResources().
                    getString(R.string.lb_control_display_rewind_multiplier, speedFactor);
            labels[i] = context.getResources().
                    getString(R.string.lb_playback_controls_rewind_multiplier, speedFactor);
        }
        m(descriptions);
        n(labels);
        // Binds the remote's rewind key to this action.
        a(KeyEvent.KEYCODE_MEDIA_REWIND);
    }
}
