/*
 * Shows a details screen for the Parcelable item in the host activity's Intent, which is handled
 * when it is a live channel or a YouTube or Dailymotion playlist item. onCreate reads the item,
 * sets up the parallax background controller and the presenter, then adds the single row from
 * buildDetailsRow. Images load asynchronously through two inner Picasso targets: one sets the row
 * image and the other sets the cover bitmap. Only live channels get an action, a favourite toggle
 * with id 0. toggleFavorite flips the channel in FavoritesStore, relabels the action and sends a
 * local broadcast.
 */
package com.belsavia.tveverywhere.ui.tv.channels;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belsavia.tveverywhere.core.data.DailymotionPlaylistItem;
import com.belsavia.tveverywhere.core.data.LiveChannel;
import com.belsavia.tveverywhere.core.data.YoutubePlaylistItem;
import com.globecastwebtv.arabsattve.R;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.app.DetailsSupportFragmentBackgroundController;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import media.tv.client.core.prefs.FavoritesStore;
import media.tv.client.ui.screens.details.ChannelItemBinder;

public class DetailsFragment extends DetailsSupportFragment
{

  /**
   * Set in onCreate from the launch Intent. buildDetailsRow branches on its runtime type, and
   * toggleFavorite casts it to LiveChannel.
   */
  public Parcelable item;
  public DetailsSupportFragmentBackgroundController backgroundController;
  // Picasso holds a Target only weakly, so the targets are kept here until their images arrive.
  public Target backdropTarget;
  public Target pictureTarget;


  /**
   * Id 0 is the favourite action, which buildDetailsRow adds only for live channels. Other ids are
   * ignored.
   */
  private void onActionClicked( DetailsOverviewRow row, Action action )
  {
    if ( action.getId() == 0 ) {
      toggleFavorite( row );
    }
  }


  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );

    // Must be read before buildDetailsRow below, which picks the row's contents from this item's
    // type.
    item = getActivity().getIntent().getParcelableExtra( DetailsActivity.EXTRA_ITEM_KEY );

    // Created before the row is built, because the channel and video branches set or load the
    // cover into it.
    backgroundController = new DetailsSupportFragmentBackgroundController( this );
    backgroundController.enableParallax();

    ChannelItemBinder binder = new ChannelItemBinder();
    FullWidthDetailsOverviewRowPresenter detailsPresenter = new FullWidthDetailsOverviewRowPresenter( binder );
    detailsPresenter.setBackgroundColor( ContextCompat.getColor( getActivity(), R.color.primary ) );
    detailsPresenter.setActionsBackgroundColor( ContextCompat.getColor( getActivity(), R.color.primaryDark ) );

    ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
    presenterSelector.addClassPresenter( DetailsOverviewRow.class, detailsPresenter );
    presenterSelector.addClassPresenter( ListRow.class, new ListRowPresenter() );

    ArrayObjectAdapter adapter = new ArrayObjectAdapter( presenterSelector );
    // Kept in a local so the click listener can hand this same row to toggleFavorite for
    // relabelling.
    DetailsOverviewRow row = buildDetailsRow();
    adapter.add( row );
    setAdapter( adapter );

    detailsPresenter.setOnActionClickedListener( action -> onActionClicked( row, action ) );
  }


  public final DetailsOverviewRow buildDetailsRow()
  {
    Resources res = getContext().getResources();
    // If item is none of the three handled types, this method returns null.
    DetailsOverviewRow row = null;

    if ( item instanceof LiveChannel ) {
      LiveChannel channel = (LiveChannel) item;

      FavoritesStore favoritesStore = FavoritesStore.getInstance( getContext() );
      // Read once here only to choose the initial action label. toggleFavorite reads the store
      // again on each click.
      boolean isFav = favoritesStore.isFavorite( channel );

      row = new DetailsOverviewRow( channel );

      // Without a TV picture URL the bundled news background is used as the cover. Otherwise the
      // cover appears only once Picasso delivers the bitmap, and it stays unset on failure because
      // onBitmapFailed does nothing.
      if ( TextUtils.isEmpty( channel.pictureTv ) ) {
        backgroundController.setCoverBitmap( BitmapFactory.decodeResource( getContext().getResources(), R.drawable.bg_news ) );
      }
      else {
        Picasso.get()
          .load( channel.pictureTv )
          .into( backdropTarget = new BackdropBitmapTarget( backgroundController ) );
      }

      RequestCreator pictureRequest = Picasso.get().load( channel.picture );
      pictureRequest.error( R.mipmap.ic_launcher );
      // The channel picture becomes the row image once loaded, through BackgroundDrawableTarget.
      pictureRequest.into( pictureTarget = new BackgroundDrawableTarget( getContext(), row ) );

      SparseArrayObjectAdapter actionsAdapter = new SparseArrayObjectAdapter();
      // The label reflects the current state: a channel that is already a favourite offers unfav,
      // otherwise fav.
      actionsAdapter.set( 0, new Action( 0, res.getString( isFav ? R.string.action_unfav : R.string.action_fav ) ) );
      row.setActionsAdapter( actionsAdapter );
    }
    else if ( item instanceof YoutubePlaylistItem ) {
      YoutubePlaylistItem playlistItem = (YoutubePlaylistItem) item;
      row = new DetailsOverviewRow( playlistItem );
      // Video items show a fixed drawable for their service as the row image. Only the backdrop is
      // loaded from the item's picture URL.
      row.setImageScaleUpAllowed( true );
      row.setImageDrawable( res.getDrawable( R.drawable.bg_video_details_youtube ) );

      Picasso.get().load( playlistItem.picture ).into( backdropTarget = new BackdropBitmapTarget( backgroundController ) );
    }
    else if ( item instanceof DailymotionPlaylistItem ) {
      DailymotionPlaylistItem playlistItem = (DailymotionPlaylistItem) item;
      row = new DetailsOverviewRow( playlistItem );
      row.setImageScaleUpAllowed( true );
      row.setImageDrawable( res.getDrawable( R.drawable.bg_video_details_dailymotion ) );

      Picasso.get().load( playlistItem.picture ).into( backdropTarget = new BackdropBitmapTarget( backgroundController ) );
    }

    return row;
  }


  /**
   * Wraps the loaded bitmap in a drawable built with the fragment's resources and sets it as the
   * row image. The failure and prepare callbacks leave the row untouched.
   */
  public class BackgroundDrawableTarget implements Target
  {

    public final Resources resources;
    public final DetailsOverviewRow row;

    public BackgroundDrawableTarget( Context context, DetailsOverviewRow row )
    {
      this.resources = context.getResources();
      this.row = row;
    }

    @Override
    public void onBitmapLoaded( Bitmap bitmap, Picasso.LoadedFrom from )
    {
      row.setImageDrawable( new BitmapDrawable( resources, bitmap ) );
    }

    @Override
    public void onBitmapFailed( Exception e, Drawable errorDrawable )
    {
      // Nothing
    }

    @Override
    public void onPrepareLoad( Drawable placeHolderDrawable )
    {
      // Nothing
    }

  }

  /**
   * Pushes the loaded bitmap into the parallax background controller as the cover. Nothing happens
   * on failure or before loading.
   */
  public class BackdropBitmapTarget implements Target
  {

    public final DetailsSupportFragmentBackgroundController backgroundController;

    public BackdropBitmapTarget( DetailsSupportFragmentBackgroundController backgroundController )
    {
      this.backgroundController = backgroundController;
    }

    @Override
    public void onBitmapLoaded( Bitmap bitmap, Picasso.LoadedFrom from )
    {
      backgroundController.setCoverBitmap( bitmap );
    }

    @Override
    public void onBitmapFailed( Exception e, Drawable errorDrawable )
    {
      // Nothing
    }

    @Override
    public void onPrepareLoad( Drawable placeHolderDrawable )
    {
      // Nothing
    }

  }


  /**
   * Flips the stored state, then sets the label to match the new state. For example, a channel
   * that was not a favourite is stored as one, and its action then reads unfav.
   */
  public final void toggleFavorite( DetailsOverviewRow row )
  {
    // Reached only through action id 0, which buildDetailsRow adds only on live channel rows, so
    // item is a LiveChannel here.
    LiveChannel channel = (LiveChannel) item;

    FavoritesStore favoritesStore = FavoritesStore.getInstance( getContext() );
    boolean isFav = favoritesStore.isFavorite( channel );
    favoritesStore.setFavorite( channel, !isFav );

    SparseArrayObjectAdapter actionsAdapter = (SparseArrayObjectAdapter) row.getActionsAdapter();
    Action actionFav = (Action) actionsAdapter.get( 0 );

    actionFav.setLabel1( getString( !isFav ? R.string.action_unfav : R.string.action_fav ) );
    // The Action is changed in place, so the adapter must be notified for the shown label to
    // update.
    actionsAdapter.notifyArrayItemRangeChanged( 0, actionsAdapter.size() );

    // Notify that the favorites have changed
    LocalBroadcastManager.getInstance( getContext() ).sendBroadcast( new Intent( LiveChannel.ACTION_FAV_UPDATED ) );
  }

}
