package app.tv.playback.controls;

import android.content.Context;

import com.globecastwebtv.arabsattve.R;

public class VideoTrackAction extends f.o.w.b {

    public VideoTrackAction(Context context) {
        // Fixed numeric id distinguishes this action from the audio and subtitle track actions.
        super(2131362538L);
        f(context.getDrawable(R.drawable.ic_video_track));
        h(context.getString(R.string.track_video));
    }
}
