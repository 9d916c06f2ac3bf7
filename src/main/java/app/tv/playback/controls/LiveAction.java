/*
 * Player control action showing the ic_player_controls_live icon with the controls_live label,
 * both read from the given context.
 */
package app.tv.playback.controls;

import android.content.Context;

import androidx.leanback.widget.Action;

import com.globecastwebtv.arabsattve.R;

public class LiveAction extends Action {

    public LiveAction(Context context) {
        super(2131362536L);
        setIcon(context.getDrawable(R.drawable.ic_player_controls_live));
        setLabel1(context.getString(R.string.controls_live));
    }
}
