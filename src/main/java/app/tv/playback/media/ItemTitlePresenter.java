package app.tv.playback.media;

import com.belsavia.tveverywhere.core.data.DailymotionPlaylistItem;
import com.belsavia.tveverywhere.core.data.YoutubePlaylistItem;

public class ItemTitlePresenter extends f.o.w.a {

    /**
     * Other item types leave the title text unchanged, so a recycled view may keep its previous
     * title.
     */
    @Override
    public void k(a_2 vh, Object item) {
        if(item instanceof YoutubePlaylistItem) {
            vh.f().setText(((YoutubePlaylistItem)item).title);
        } else if(item instanceof DailymotionPlaylistItem) {
            vh.f().setText(((DailymotionPlaylistItem)item).title);
        }
    }
}
