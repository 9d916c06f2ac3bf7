package app.tv.playback.controls;

import android.content.Context;

import com.globecastwebtv.arabsattve.R;

public class AboutAction extends f.o.w.b {

    public AboutAction(Context context) {
        // Fixed numeric id distinguishes this action from the other control actions.
        super(2131362535L);
        f(context.getDrawable(R.drawable.ic_info));
        h(context.getString(R.string.about_title));
    }
}
