/*
 * Turns browse-row items into Leanback ImageCardView cards. onCreateViewHolder builds a focusable
 * card whose background follows its selection, and onBindViewHolder picks a bind method by the
 * item's runtime type. That method sets the title, image size, scale type, padding and image.
 * Cards are recycled across item types, so every bind method sets its own padding and scale type,
 * and onBindViewHolder first clears any tint an icon binder left. Remote pictures load through
 * Picasso, and onUnbindViewHolder cancels pending loads. The selection colours are static, shared
 * by all cards and refreshed on each holder creation.
 */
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

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import n.a.a.c;

public class CardPresenter extends Presenter {

    /**
     * Static so the card's setSelected override can reach them; each onCreateViewHolder() call overwrites them from
     * the latest parent's context.
     */
    public static int selectedColor;
    public static int defaultColor;

    /**
     * Called from each card's setSelected override; it only forwards to applyCardBackground.
     */
    public static void updateSelectedBackground(ImageCardView card, boolean isSelected) {
        applyCardBackground(card, isSelected);
    }

    /**
     * Picks selectedColor or defaultColor and paints both the card and its info_field child, so
     * the title area switches colour together with the card.
     */
    public static void applyCardBackground(ImageCardView card, boolean isSelected) {
        final int backgroundColor = isSelected ? selectedColor : defaultColor;

        card.setBackgroundColor(backgroundColor);
        card.findViewById(R.id.info_field).setBackgroundColor(backgroundColor);
    }

    /**
     * Placeholder for live channel pictures; every onCreateViewHolder call reloads it, so it holds
     * the drawable from the latest parent's context.
     */
    public Drawable cardBackground;

    public CardPresenter() {
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();

        // Overwriting the static colours here means existing cards use the newest values on their
        // next selection change.
        defaultColor = ContextCompat.getColor(context, R.color.sectionBg);
        selectedColor = ContextCompat.getColor(context, R.color.primary);

        cardBackground = ContextCompat.getDrawable(context, R.drawable.bg_tv_card);

        // The override repaints the background before passing the call on to the view, so each
        // selection change updates the colour.
        ImageCardView card = new ImageCardView(context) {
            @Override
            public void setSelected(boolean selected) {
                CardPresenter.updateSelectedBackground(this, selected);
                super.setSelected(selected);
            } // setSelected(boolean)
        };
        card.setFocusable(true);
        // Touch-mode focusability lets the card keep focus and selection even when the device is
        // in touch mode.
        card.setFocusableInTouchMode(true);
        // Paints the unselected colour up front; without it a new card has no background colour
        // until its first setSelected call.
        applyCardBackground(card, false);
        return new Presenter.ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ImageCardView card = (ImageCardView) viewHolder.view;
        // bindLink, bindNews and bindError can leave a tint on a recycled card, and the other
        // binders set none, so the tint is cleared here before any binder runs.
        card.getMainImageView().setImageTintList(null);

        // An item matching none of these types gets no title or image from this method.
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

    /**
     * Square 313x313 card with a localized title; Picasso resizes and center-crops the picture to
     * the same 313x313 and shows cardBackground until it loads.
     */
    public final void bindLiveChannel(LiveChannel live, ImageCardView card) {
        card.setTitleText(AppConfig.localize(card.getContext(), live.title));

        card.setMainImageDimensions(313, 313);
        ImageView imageView = card.getMainImageView();
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(0, 0, 0, 0);

        RequestCreator request = Picasso.get().load(live.picture);
        request.resize(313, 313);
        request.centerCrop();
        request.placeholder(cardBackground);
        request.into(imageView);
    }

    /**
     * Square card showing a local icon chosen by the link's type rather than a remote picture,
     * with a localized title.
     */
    public final void bindLink(Link link, ImageCardView card) {
        Context context = card.getContext();

        card.setTitleText(AppConfig.localize(context, link.title));

        card.setMainImageDimensions(313, 313);
        ImageView imageView = card.getMainImageView();
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(link.type.getDrawableResId());
        // Padding and tint suit the small icon; other binders reset padding and
        // onBindViewHolder the tint, since cards are recycled between item types.
        imageView.setPadding(32, 32, 32, 32);
        imageView.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.textPrimary)));
    }

    /**
     * Wide 626x313 card whose title is set from c() without localization. A non-null a() value is
     * loaded through Picasso, center-cropped with no padding; a null one falls back to the padded
     * ic_news icon tinted textPrimary.
     */
    public final void bindNews(c newsItem, ImageCardView card) {
        Context context = card.getContext();
        card.setTitleText(newsItem.c());

        card.setMainImageDimensions(626, 313);
        ImageView imageView = card.getMainImageView();
        String pictureUrl = newsItem.a();
        if (pictureUrl != null) {
            imageView.setPadding(0, 0, 0, 0);
            Picasso.get().load(pictureUrl).into(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setPadding(32, 32, 32, 32);
            imageView.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.textPrimary)));
            imageView.setImageResource(R.drawable.ic_news);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Wide 626x313 card: the picture loads through Picasso with no placeholder, center-cropped and
     * unpadded, and the title is used without localization.
     */
    public final void bindYoutube(YoutubePlaylistItem item, ImageCardView card) {

        card.setTitleText(item.title);
        card.setMainImageDimensions(626, 313);
        ImageView imageView = card.getMainImageView();
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(0, 0, 0, 0);

        Picasso.get().load(item.picture).into(imageView);
    }

    /**
     * Same layout and loading as bindYoutube, for the other playlist item type.
     */
    public final void bindDailymotion(DailymotionPlaylistItem item, ImageCardView card) {

        card.setTitleText(item.title);
        card.setMainImageDimensions(626, 313);
        ImageView imageView = card.getMainImageView();
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(0, 0, 0, 0);

        Picasso.get().load(item.picture).into(imageView);
    }

    /**
     * Reads nothing from the item: the title is the app_short_name string and the image is the
     * app_banner drawable on a wide card.
     */
    public final void bindAbout(AboutItem item, ImageCardView card) {
        card.setTitleText(card.getContext().getString(R.string.app_short_name));
        card.setMainImageDimensions(626, 313);
        ImageView imageView = card.getMainImageView();
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(0, 0, 0, 0);
        imageView.setImageResource(R.drawable.app_banner);
    }

    /**
     * Blank title and the loading_anim drawable on a padded square card; no tint is set, so the
     * tint cleared in onBindViewHolder stays cleared.
     */
    public final void bindLoading(LoadingItem loading, ImageCardView card) {
        card.setTitleText("");
        card.setMainImageDimensions(313, 313);
        ImageView imageView = card.getMainImageView();
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(R.drawable.loading_anim);
        imageView.setPadding(32, 32, 32, 32);
    }

    /**
     * The title is resolved from the item's message resource id, so msgResId must name a valid
     * string resource or getString throws.
     */
    public final void bindError(ErrorItem error, ImageCardView card) {
        Context context = card.getContext();

        card.setTitleText(context.getString(error.msgResId));
        card.setMainImageDimensions(313, 313);

        ImageView imageView = card.getMainImageView();
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(R.drawable.ic_error);
        imageView.setPadding(32, 32, 32, 32);

        imageView.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.textPrimary)));
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // The pending Picasso load is cancelled so a late download cannot land in this card after
        // it is rebound to another item; the badge and main images are then cleared.
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        // Release the card images on unbind
        Picasso.get().cancelRequest(cardView.getMainImageView());
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }

}
