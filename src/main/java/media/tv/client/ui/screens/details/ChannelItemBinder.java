/*
 * Fills the title and body of a Leanback details description for three item types. Live channels
 * go through AppConfig.localize with the view's Context, while the two playlist item types use
 * their own title and description fields unchanged. Any other item type leaves the views
 * untouched, and the subtitle is never set here.
 */
package media.tv.client.ui.screens.details;

import android.content.Context;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.belsavia.tveverywhere.core.data.AppConfig;
import com.belsavia.tveverywhere.core.data.DailymotionPlaylistItem;
import com.belsavia.tveverywhere.core.data.LiveChannel;
import com.belsavia.tveverywhere.core.data.YoutubePlaylistItem;

// Used to bind live channels or playlist items
public class ChannelItemBinder extends AbstractDetailsDescriptionPresenter {
    @Override
    public void onBindDescription(AbstractDetailsDescriptionPresenter.ViewHolder viewHolder, Object item) {
        Context context = viewHolder.view.getContext();
        // The checks run in order and at most one branch applies per item. Channel text is
        // localized because title and description are passed through AppConfig.localize, unlike
        // the playlist fields.
        if (item instanceof LiveChannel) {
            LiveChannel channel = (LiveChannel) item;
            viewHolder.getTitle().setText(AppConfig.localize(context, channel.title));
            viewHolder.getBody().setText(AppConfig.localize(context, channel.description));
        } else if (item instanceof YoutubePlaylistItem) {
            YoutubePlaylistItem playlistItem = (YoutubePlaylistItem) item;
            viewHolder.getTitle().setText(playlistItem.title);
            viewHolder.getBody().setText(playlistItem.description);
        } else if (item instanceof DailymotionPlaylistItem) {
            DailymotionPlaylistItem playlistItem = (DailymotionPlaylistItem) item;
            viewHolder.getTitle().setText(playlistItem.title);
            viewHolder.getBody().setText(playlistItem.description);
        }
    }
}
