/*
 * Player control action showing the ic_info icon with the about_title label, both read from the
 * given context.
 */
package app.tv.playback.controls;

import android.content.Context;

import androidx.leanback.widget.Action;

import com.globecastwebtv.arabsattve.R;

public class AboutAction extends Action {

    public AboutAction(Context context) {
        super(2131362535L);
        setIcon(context.getDrawable(R.drawable.ic_info));
        setLabel1(context.getString(R.string.about_title));
    }
}
