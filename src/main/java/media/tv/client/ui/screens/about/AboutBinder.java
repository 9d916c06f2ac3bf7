package media.tv.client.ui.screens.about;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.globecastwebtv.arabsattve.R;

// Bind about info
public class AboutBinder extends AbstractDetailsDescriptionPresenter {
    @Override
    @SuppressLint("SetTextI18n")
    public void onBindDescription(AbstractDetailsDescriptionPresenter.ViewHolder viewHolder, Object item) {
        Context context = viewHolder.view.getContext();
        // The version text is a literal, so the title changes only when this line does.
        viewHolder.getTitle().setText(context.getText(R.string.app_long_name) + " 3.41 (10041)");
        viewHolder.getSubtitle().setText(context.getText(R.string.about_author_inline));
        viewHolder.getBody().setText(context.getText(R.string.about_copyright));
    }
}
