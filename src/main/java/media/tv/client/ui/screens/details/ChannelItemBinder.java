package media.tv.client.ui.screens.details;

import android.content.Context;

import com.belsavia.tveverywhere.core.data.AppConfig;
import com.belsavia.tveverywhere.core.data.DailymotionPlaylistItem;
import com.belsavia.tveverywhere.core.data.LiveChannel;
import com.belsavia.tveverywhere.core.data.YoutubePlaylistItem;

// Used to bind live channels or playlist items
public class ChannelItemBinder extends f.o.w.a {
    @Override
    public void k(f.o.w.a.a_2 viewHolder, Object item) {
        Context context = viewHolder.a.getContext();
        if (item instanceof LiveChannel) {
            LiveChannel channel = (LiveChannel) item;
            viewHolder.f().setText(AppConfig.localize(context, channel.title));
            viewHolder.c().setText(AppConfig.localize(context, channel.description));
        } else if (item instanceof YoutubePlaylistItem) {
            YoutubePlaylistItem playlistItem = (YoutubePlaylistItem) item;
            viewHolder.f().setText(playlistItem.title);
            viewHolder.c().setText(playlistItem.description);
        } else if (item instanceof DailymotionPlaylistItem) {
            DailymotionPlaylistItem playlistItem = (DailymotionPlaylistItem) item;
            viewHolder.f().setText(playlistItem.title);
            viewHolder.c().setText(playlistItem.description);
        }
    }
}
