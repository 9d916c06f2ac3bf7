/*
 * Player control action showing the ic_subtitles_track icon with the track_subtitles label, both
 * read from the given context.
 */
package app.tv.playback.controls;

import android.content.Context;

import androidx.leanback.widget.Action;

import com.globecastwebtv.arabsattve.R;

public class SubtitlesTrackAction extends Action {

    public SubtitlesTrackAction(Context context) {
        super(2131362537L);
        setIcon(context.getDrawable(R.drawable.ic_subtitles_track));
        setLabel1(context.getString(R.string.track_subtitles));
    }
}
