package app.tv.playback.controls;

import android.content.Context;

import com.globecastwebtv.arabsattve.R;

public class SubtitlesTrackAction extends f.o.w.b {

    public SubtitlesTrackAction(Context context) {
        // Fixed numeric id distinguishes this action from the audio and video track actions.
        super(2131362537L);
        f(context.getDrawable(R.drawable.ic_subtitles_track));
        h(context.getString(R.string.track_subtitles));
    }
}
