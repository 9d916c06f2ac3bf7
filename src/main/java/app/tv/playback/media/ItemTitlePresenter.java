/*
 * Fills the title of the playback details area from either playlist item type; any other item
 * leaves the title untouched, and no subtitle or body text is set.
 */
package app.tv.playback.media;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.belsavia.tveverywhere.core.data.DailymotionPlaylistItem;
import com.belsavia.tveverywhere.core.data.YoutubePlaylistItem;

public class ItemTitlePresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    public void onBindDescription(ViewHolder vh, Object item) {
        if(item instanceof YoutubePlaylistItem) {
            vh.getTitle().setText(((YoutubePlaylistItem)item).title);
        } else if(item instanceof DailymotionPlaylistItem) {
            vh.getTitle().setText(((DailymotionPlaylistItem)item).title);
        }
    }
}
