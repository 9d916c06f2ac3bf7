package app.tv.playback.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.globecastwebtv.arabsattve.R;

public class ControlIcons {

    // Reads one icon from the theme's playback controls icon set, or null if the theme has none
    public static Drawable loadThemeDrawable(Context context, int iconIndices) {
        TypedValue typedValue = new TypedValue();
        if (!context.getTheme().resolveAttribute
                (R.attr.playbackControlsActionIcons, typedValue, false)) {
            // A theme without the attribute yields null here, not an exception.
            return null;
        }
        // The set is read as a styled-attribute array so one index picks one icon; the array is
        // recycled before returning.
        TypedArray array = context.getTheme().obtainStyledAttributes(typedValue.data,
                androidx.leanback.R.styleable.lbPlaybackControlsActionIcons);
        Drawable icon = array.getDrawable(iconIndices);
        array.recycle();
        return icon;
    }
}
