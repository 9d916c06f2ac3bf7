/*
 * Player control action showing the ic_audio_track icon with the track_audio label, both read from
 * the given context.
 */
package app.tv.playback.controls;

import android.content.Context;

import androidx.leanback.widget.Action;

import com.globecastwebtv.arabsattve.R;

public class AudioTrackAction extends Action {

    public AudioTrackAction(Context context) {
        super(2131362534L);
        setIcon(context.getDrawable(R.drawable.ic_audio_track));
        setLabel1(context.getString(R.string.track_audio));
    }
}
