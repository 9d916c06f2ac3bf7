/*
 * Player control action showing the ic_video_track icon with the track_video label, both read from
 * the given context.
 */
package app.tv.playback.controls;

import android.content.Context;

import androidx.leanback.widget.Action;

import com.globecastwebtv.arabsattve.R;

public class VideoTrackAction extends Action {

    public VideoTrackAction(Context context) {
        super(2131362538L);
        setIcon(context.getDrawable(R.drawable.ic_video_track));
        setLabel1(context.getString(R.string.track_video));
    }
}
