package app.tv.playback.controls;

import android.content.Context;

import com.globecastwebtv.arabsattve.R;

public class AudioTrackAction extends f.o.w.b {

    public AudioTrackAction(Context context) {
        // Fixed numeric id distinguishes this action from the other track actions.
        super(2131362534L);
        f(context.getDrawable(R.drawable.ic_audio_track));
        h(context.getString(R.string.track_audio));
    }
}
