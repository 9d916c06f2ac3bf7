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

import f.o.q.h_2;
import f.o.q.i_2;
import f.o.w.b;
import f.o.w.d2;
import f.o.w.d_2;
import f.o.w.j_2;
import f.o.w.n_2;
import f.o.w.t0;
import f.o.w.u0;
import f.o.w.y;

import i.h.a.c0;
import i.h.a.t;
import i.h.a.x;

import media.tv.client.core.prefs.FavoritesStore;
import media.tv.client.ui.screens.details.ChannelItemBinder;

public class DetailsFragment extends h_2
{

  public Parcelable item;
  public i_2 backgroundManager;


  private void onActionClicked( n_2 row, b action )
  {
    // Only action 0 exists, and only for live channels.
    if ( action.c() == 0 ) {
      toggleFavorite( row );
    }
  }


  @Override
  public void h0( Bundle savedInstanceState )
  {
    super.h0( savedInstanceState );

    // Reads the item passed by DetailsActivity.start; it must be set before buildDetailsRow runs.
    item = o().getIntent().getParcelableExtra( DetailsActivity.EXTRA_ITEM_KEY );

    backgroundManager = new i_2( this );
    backgroundManager.d();

    ChannelItemBinder binder = new ChannelItemBinder();
    y detailsPresenter = new y( binder );
    detailsPresenter.R( f.i.i.a.b( o(), R.color.primary ) );
    detailsPresenter.Q( f.i.i.a.b( o(), R.color.primaryDark ) );

    j_2 presenterSelector = new j_2();
    presenterSelector.c( n_2.class, detailsPresenter );
    presenterSelector.c( t0.class, new u0() );

    d_2 adapter = new d_2( presenterSelector );
    n_2 row = buildDetailsRow();
    adapter.q( row );
    b2( adapter );

    detailsPresenter.S( action -> onActionClicked( row, action ) );
  }


  public final n_2 buildDetailsRow()
  {
    Resources res = v().getResources();
    // Stays null when the item is none of the three handled types.
    n_2 row = null;

    if ( item instanceof LiveChannel ) {
      LiveChannel channel = (LiveChannel) item;

      FavoritesStore favoritesStore = FavoritesStore.getInstance( v() );
      boolean isFav = favoritesStore.isFavorite( channel );

      row = new n_2( channel );

      // Without a TV picture, the bundled news image is used as the backdrop.
      if ( TextUtils.isEmpty( channel.pictureTv ) ) {
        backgroundManager.l( BitmapFactory.decodeResource( v().getResources(), R.drawable.bg_news ) );
      }
      else {
        t.h()
          .l( channel.pictureTv )
          .h( new BackdropBitmapTarget( backgroundManager ) );
      }

      x pictureRequest = t.h().l( channel.picture );
      // Shown as the row image if the channel picture fails to load.
      pictureRequest.i( R.mipmap.ic_launcher );
      pictureRequest.h( new BackgroundDrawableTarget( v(), row ) );

      d2 actionsAdapter = new d2();
      // The label reflects the current favorite state: unfav when already a favorite.
      actionsAdapter.q( 0, new b( 0, res.getString( isFav ? R.string.action_unfav : R.string.action_fav ) ) );
      row.k( actionsAdapter );
    }
    else if ( item instanceof YoutubePlaylistItem ) {
      YoutubePlaylistItem playlistItem = (YoutubePlaylistItem) item;
      row = new n_2( playlistItem );
      row.m( true );
      row.l( res.getDrawable( R.drawable.bg_video_details_youtube ) );

      t.h().l( playlistItem.picture ).h( new BackdropBitmapTarget( backgroundManager ) );
    }
    else if ( item instanceof DailymotionPlaylistItem ) {
      DailymotionPlaylistItem playlistItem = (DailymotionPlaylistItem) item;
      row = new n_2( playlistItem );
      row.m( true );
      row.l( res.getDrawable( R.drawable.bg_video_details_dailymotion ) );

      t.h().l( playlistItem.picture ).h( new BackdropBitmapTarget( backgroundManager ) );
    }

    return row;
  }


  /**
   * Replaces the row's image once the bitmap loads; failures and placeholders are ignored.
   */
  public class BackgroundDrawableTarget implements c0
  {

    public final Resources resources;
    public final n_2 row;

    public BackgroundDrawableTarget( Context context, n_2 row )
    {
      this.resources = context.getResources();
      this.row = row;
    }

    @Override
    public void c( Bitmap bitmap, t.e_2 from )
    {
      row.l( new BitmapDrawable( resources, bitmap ) );
    }

    @Override
    public void a( Exception e, Drawable errorDrawable )
    {
      // Nothing
    }

    @Override
    public void b( Drawable placeHolderDrawable )
    {
      // Nothing
    }

  }

  /**
   * Pushes the loaded bitmap into the background manager; failure leaves the background unchanged.
   */
  public class BackdropBitmapTarget implements c0
  {

    public final i_2 backgroundManager;

    public BackdropBitmapTarget( i_2 backgroundManager )
    {
      this.backgroundManager = backgroundManager;
    }

    @Override
    public void c( Bitmap bitmap, t.e_2 from )
    {
      backgroundManager.l( bitmap );
    }

    @Override
    public void a( Exception e, Drawable errorDrawable )
    {
      // Nothing
    }

    @Override
    public void b( Drawable placeHolderDrawable )
    {
      // Nothing
    }

  }


  public final void toggleFavorite( n_2 row )
  {
    // Assumes the item is a LiveChannel; only live channel rows have the favorite action that
    // calls this.
    LiveChannel channel = (LiveChannel) item;

    FavoritesStore favoritesStore = FavoritesStore.getInstance( v() );
    boolean isFav = favoritesStore.isFavorite( channel );
    favoritesStore.setFavorite( channel, !isFav );

    d2 actionsAdapter = (d2) row.e();
    b actionFav = (b) actionsAdapter.a( 0 );

    // The new label follows the flipped state: a channel just made a favorite shows unfav.
    actionFav.h( O( !isFav ? R.string.action_unfav : R.string.action_fav ) );
    // Notifies the whole range so the relabeled action is redrawn.
    actionsAdapter.p( 0, actionsAdapter.n() );

    // Notify that the favorites have changed
    f.r.a.a.b( v() ).d( new Intent( LiveChannel.ACTION_FAV_UPDATED ) );
  }

}
