package app.tv.browse;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belsavia.tveverywhere.core.data.AboutItem;
import com.belsavia.tveverywhere.core.data.AppConfig;
import com.belsavia.tveverywhere.core.data.DailymotionPlaylistItem;
import com.belsavia.tveverywhere.core.data.ErrorItem;
import com.belsavia.tveverywhere.core.data.Link;
import com.belsavia.tveverywhere.core.data.LiveChannel;
import com.belsavia.tveverywhere.core.data.LoadingItem;
import com.belsavia.tveverywhere.core.data.YoutubePlaylistItem;
import com.globecastwebtv.arabsattve.R;

import f.o.w.l0;
import f.o.w.m1;

import i.h.a.t;
import i.h.a.x;

import n.a.a.c;

public class CardPresenter extends m1 {

    /**
     * Static so the card's setSelected override can reach them; each e() call overwrites them from
     * the latest parent's context.
     */
    public static int selectedColor;
    public static int defaultColor;

    public static void updateSelectedBackground(l0 card, boolean isSelected) {
        applyCardBackground(card, isSelected);
    }

    /**
     * The info field is painted too, so the whole card, not just its frame, shows the selection
     * colour.
     */
    public static void applyCardBackground(l0 card, boolean isSelected) {
        final int backgroundColor = isSelected ? selectedColor : defaultColor;

        card.setBackgroundColor(backgroundColor);
        card.findViewById(R.id.info_field).setBackgroundColor(backgroundColor);
    }

    public Drawable cardBackground;

    public CardPresenter() {
    }

    @Override
    public m1.a e(ViewGroup parent) {
        Context context = parent.getContext();

        // Colours must be set before applyCardBackground below, or the first card gets 0
        // (transparent).
        defaultColor = f.i.i.a.b(context, R.color.sectionBg);
        selectedColor = f.i.i.a.b(context, R.color.primary);

        cardBackground = f.i.i.a.d(context, R.drawable.bg_tv_card);

        // Selection state drives the background colour, so focus moving across cards recolours
        // them.
        l0 card = new l0(context) {
            @Override
            public void setSelected(boolean selected) {
                CardPresenter.updateSelectedBackground(this, selected);
                super.setSelected(selected);
            } // setSelected(boolean)
        };
        // Focusable in touch mode as well, so the card can take selection without a remote.
        card.setFocusable(true);
        card.setFocusableInTouchMode(true);
        applyCardBackground(card, false);
        return new m1.a(card);
    }

    @Override
    public void c(m1.a viewHolder, Object item) {
        l0 card = (l0) (viewHolder.a);

        if (item instanceof LiveChannel) {
            bindLiveChannel((LiveChannel) item, card);
        } else if (item instanceof Link) {
            bindLink((Link) item, card);
        } else if (item instanceof c) {
            bindNews((c) item, card);
        } else if (item instanceof YoutubePlaylistItem) {
            bindYoutube((YoutubePlaylistItem) item, card);
        } else if (item instanceof DailymotionPlaylistItem) {
            bindDailymotion((DailymotionPlaylistItem) item, card);
        } else if (item instanceof AboutItem) {
            bindAbout((AboutItem) item, card);
        } else if (item instanceof LoadingItem) {
            bindLoading((LoadingItem) item, card);
        } else if (item instanceof ErrorItem) {
            bindError((ErrorItem) item, card);
        }
    }

    public final void bindLiveChannel(LiveChannel live, l0 card) {
        card.setTitleText(AppConfig.localize(card.getContext(), live.title));

        // Square 313x313 cards for channels, links, loading and error; wide 626x313 cards for
        // news, videos and about.
        card.r(313, 313);
        ImageView imageView = card.getMainImageView();
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(0, 0, 0, 0);

        // The image is resized to the card size, and cardBackground is shown while it loads.
        x request = t.h().l(live.picture);
        request.j(313, 313);
        request.a();
        request.d(cardBackground);
        request.f(imageView);
    }

    public final void bindLink(Link link, l0 card) {
        Context context = card.getContext();

        card.setTitleText(AppConfig.localize(context, link.title));

        card.r(313, 313);
        ImageView imageView = card.getMainImageView();
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(link.type.getDrawableResId());
        // Padding and tint suit the small icon; other binders reset padding, since cards are
        // recycled between item types.
        imageView.setPadding(32, 32, 32, 32);
        imageView.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.textPrimary)));
    }

    public final void bindNews(c newsItem, l0 card) {
        Context context = card.getContext();
        card.setTitleText(newsItem.c());

        card.r(626, 313);
        ImageView imageView = card.getMainImageView();
        String pictureUrl = newsItem.a();
        // News without a picture falls back to a padded, tinted placeholder icon.
        if (pictureUrl != null) {
            imageView.setPadding(0, 0, 0, 0);
            // Padding is reset first so a recycled icon card does not inset the photo.
            t.h().l(pictureUrl).f(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setPadding(32, 32, 32, 32);
            imageView.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.textPrimary)));
            imageView.setImageResource(R.drawable.ic_news);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public final void bindYoutube(YoutubePlaylistItem item, l0 card) {

        card.setTitleText(item.title);
        card.r(626, 313);
        ImageView imageView = card.getMainImageView();
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(0, 0, 0, 0);

        t.h().l(item.picture).f(imageView);
    }

    public final void bindDailymotion(DailymotionPlaylistItem item, l0 card) {

        card.setTitleText(item.title);
        card.r(626, 313);
        ImageView imageView = card.getMainImageView();
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(0, 0, 0, 0);

        t.h().l(item.picture).f(imageView);
    }

    public final void bindAbout(AboutItem item, l0 card) {
        card.setTitleText(card.getContext().getString(R.string.app_short_name));
        card.r(626, 313);
        ImageView imageView = card.getMainImageView();
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(0, 0, 0, 0);
        imageView.setImageResource(R.drawable.app_banner);
    }

    public final void bindLoading(LoadingItem loading, l0 card) {
        // Empty title so a recycled card does not keep a previous item's name.
        card.setTitleText("");
        card.r(313, 313);
        ImageView imageView = card.getMainImageView();
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(R.drawable.loading_anim);
        imageView.setPadding(32, 32, 32, 32);
    }

    public final void bindError(ErrorItem error, l0 card) {
        Context context = card.getContext();

        // ErrorItem carries a string resource id, resolved here with the card's context.
        card.setTitleText(context.getString(error.msgResId));
        card.r(313, 313);

        ImageView imageView = card.getMainImageView();
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(R.drawable.ic_error);
        imageView.setPadding(32, 32, 32, 32);

        imageView.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.textPrimary)));
    }

    @Override
    public void f(m1.a viewHolder) {
        l0 cardView = (l0) (viewHolder.a);

        // Release the card images on unbind
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }

}
