package media.tv.client.ui.screens.about;

import android.annotation.SuppressLint;
import android.content.Context;

import com.globecastwebtv.arabsattve.R;

// Bind about info
public class AboutBinder extends f.o.w.a {
    @Override
    @SuppressLint("SetTextI18n")
    public void k(f.o.w.a.a_2 viewHolder, Object item) {
        Context context = viewHolder.a.getContext();
        viewHolder.f().setText(context.getText(R.string.app_long_name) + " 3.41 (10041)");
        viewHolder.e().setText(context.getText(R.string.about_author_inline));
        viewHolder.c().setText(context.getText(R.string.about_copyright));
    }
}
