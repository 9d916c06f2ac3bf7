/*
 * Builds a one-row Leanback details screen for the app's about page. onCreate creates the parallax
 * background controller and a full-width details presenter with the primary colours. It registers
 * that presenter in a selector and adds the row made by buildDetailsRow. The row shows the round
 * launcher icon, a fixed cover bitmap and two actions. onActionClicked maps action id 0 to sharing
 * the app and id 1 to opening the privacy page in a web view.
 */
package com.belsavia.tveverywhere.ui.tv.about;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.belsavia.tveverywhere.ui.tv.webview.LinkWebViewActivity;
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

import media.tv.client.ui.screens.about.AboutBinder;
import shared.tve.app.utils.share.ShareUtils;

public class AboutFragment extends DetailsSupportFragment
{

  /**
   * Must be assigned before buildDetailsRow runs, because that method sets the cover bitmap on
   * this controller.
   */
  public DetailsSupportFragmentBackgroundController backgroundController;


  /**
   * Dispatches on action id. The ids must match those given in buildDetailsRow, and any other id
   * does nothing.
   */
  private void onActionClicked( Action action )
  {
    if ( action.getId() == 0 ) {
      ShareUtils.shareApp( getContext(), "com.streamhub.satapp" );
    }
    else if ( action.getId() == 1 ) {
      LinkWebViewActivity.start( getContext(), "http://www.streamhub.example/legal-pdpp.html" );
    }
  }


  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );

    // Order matters: buildDetailsRow, called a few lines below, writes the cover bitmap into this
    // controller.
    backgroundController = new DetailsSupportFragmentBackgroundController( this );
    backgroundController.enableParallax();

    AboutBinder binder = new AboutBinder();
    FullWidthDetailsOverviewRowPresenter detailsPresenter = new FullWidthDetailsOverviewRowPresenter( binder );
    detailsPresenter.setBackgroundColor( ContextCompat.getColor( getActivity(), R.color.primary ) );
    detailsPresenter.setActionsBackgroundColor( ContextCompat.getColor( getActivity(), R.color.primaryDark ) );

    ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
    presenterSelector.addClassPresenter( DetailsOverviewRow.class, detailsPresenter );
    presenterSelector.addClassPresenter( ListRow.class, new ListRowPresenter() );

    ArrayObjectAdapter adapter = new ArrayObjectAdapter( presenterSelector );
    adapter.add( buildDetailsRow() );
    setAdapter( adapter );

    detailsPresenter.setOnActionClickedListener( action -> onActionClicked( action ) );
  }


  public final DetailsOverviewRow buildDetailsRow()
  {
    Resources res = getContext().getResources();

    // The row's item is the fragment itself. What the row displays as text comes from the binder
    // passed to the presenter.
    DetailsOverviewRow row = new DetailsOverviewRow( this );

    row.setImageScaleUpAllowed( true );
    row.setImageDrawable( res.getDrawable( R.mipmap.ic_launcher_round ) );

    backgroundController.setCoverBitmap( BitmapFactory.decodeResource( getContext().getResources(), R.drawable.bg_news ) );

    SparseArrayObjectAdapter actionsAdapter = new SparseArrayObjectAdapter();
    // The sparse keys equal the action ids, so key 0 is share and key 1 is the privacy link, the
    // same ids onActionClicked tests.
    actionsAdapter.set( 0, new Action( 0, res.getString( R.string.about_share ) ) );
    actionsAdapter.set( 1, new Action( 1, res.getString( R.string.about_privacy ) ) );

    row.setActionsAdapter( actionsAdapter );

    return row;
  }

}
