/*
 * Shows a live channel's localized title. When an error message has been set, it also shows that
 * message as a subtitle with the playerError background and 8-pixel padding.
 */
package media.tv.client.ui.screens.player.live;

import android.content.Context;
import android.text.TextUtils;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.belsavia.tveverywhere.core.data.AppConfig;
import com.belsavia.tveverywhere.core.data.LiveChannel;
import com.globecastwebtv.arabsattve.R;

public class TrackErrorBinder extends AbstractDetailsDescriptionPresenter {
    public String errorMessage;

    @Override
    public void onBindDescription(ViewHolder viewHolder, Object item) {
        Context context = viewHolder.view.getContext();
        // The cast is unchecked, so only LiveChannel items may be bound.
        LiveChannel channel = (LiveChannel) item;
        viewHolder.getTitle().setText(AppConfig.localize(context, channel.title));
        // With a null or empty message the subtitle is not touched, so any earlier text,
        // background or padding on that view stays.
        if (!TextUtils.isEmpty(errorMessage)) {
            viewHolder.getSubtitle().setText(errorMessage);
            viewHolder.getSubtitle().setBackgroundColor(context.getResources().getColor(R.color.playerError));
            viewHolder.getSubtitle().setPadding(8, 8, 8, 8);
        }
    }

    /**
     * Takes effect at the next bind; views already bound are not updated.
     */
    public void setErrorMessage(String text) {
        this.errorMessage = text;
    }
}
