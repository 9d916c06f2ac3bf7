package com.belsavia.tveverywhere.ui.tv.about;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.belsavia.tveverywhere.ui.tv.webview.LinkWebViewActivity;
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

import media.tv.client.ui.screens.about.AboutBinder;
import shared.tve.app.utils.share.ShareUtils;

public class AboutFragment extends h_2
{

  public i_2 backgroundManager;


  private void onActionClicked( b action )
  {
    // Action ids 0 and 1 must match the ids given to the actions in buildDetailsRow.
    if ( action.c() == 0 ) {
      ShareUtils.shareApp( v(), "com.streamhub.satapp" );
    }
    else if ( action.c() == 1 ) {
      LinkWebViewActivity.start( v(), "http://www.streamhub.example/legal-pdpp.html" );
    }
  }


  @Override
  public void h0( Bundle savedInstanceState )
  {
    super.h0( savedInstanceState );

    backgroundManager = new i_2( this );
    // The background manager is set up before buildDetailsRow, which sets its bitmap.
    backgroundManager.d();

    AboutBinder binder = new AboutBinder();
    y detailsPresenter = new y( binder );
    detailsPresenter.R( f.i.i.a.b( o(), R.color.primary ) );
    detailsPresenter.Q( f.i.i.a.b( o(), R.color.primaryDark ) );

    j_2 presenterSelector = new j_2();
    presenterSelector.c( n_2.class, detailsPresenter );
    presenterSelector.c( t0.class, new u0() );

    d_2 adapter = new d_2( presenterSelector );
    adapter.q( buildDetailsRow() );
    b2( adapter );

    // The click listener is attached after the adapter is set; only actions 0 and 1 do anything.
    detailsPresenter.S( action -> onActionClicked( action ) );
  }


  public final n_2 buildDetailsRow()
  {
    Resources res = v().getResources();

    n_2 row = new n_2( this );

    row.m( true );
    row.l( res.getDrawable( R.mipmap.ic_launcher_round ) );

    // Side effect: building the row also sets the fragment background.
    backgroundManager.l( BitmapFactory.decodeResource( v().getResources(), R.drawable.bg_news ) );

    d2 actionsAdapter = new d2();
    // The first argument is the adapter slot and the second the action id that onActionClicked
    // reads; keep them aligned.
    actionsAdapter.q( 0, new b( 0, res.getString( R.string.about_share ) ) );
    actionsAdapter.q( 1, new b( 1, res.getString( R.string.about_privacy ) ) );

    row.k( actionsAdapter );

    return row;
  }

}
