package app.tv.playback.controls;

import android.content.Context;

import com.globecastwebtv.arabsattve.R;

public class LiveAction extends f.o.w.b {

    public LiveAction(Context context) {
        // Fixed numeric id distinguishes this action from the other control actions.
        super(2131362536L);
        f(context.getDrawable(R.drawable.ic_player_controls_live));
        h(context.getString(R.string.controls_live));
    }
}
