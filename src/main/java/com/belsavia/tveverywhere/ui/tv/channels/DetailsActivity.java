/*
 * Hosts the details screen for one Parcelable item. start puts the item into the launch Intent
 * under EXTRA_ITEM_KEY, and the details fragment reads it back from the host activity's Intent.
 */
package com.belsavia.tveverywhere.ui.tv.channels;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.globecastwebtv.arabsattve.R;

import androidx.fragment.app.FragmentActivity;

public class DetailsActivity extends FragmentActivity
{
  public static final String TAG = DetailsActivity.class.getSimpleName();
  /**
   * Prefixed with the class's simple name, so the key reads DetailsActivity.EXTRA_ITEM.
   */
  public static final String EXTRA_ITEM_KEY = TAG + ".EXTRA_ITEM";

  public static void start( Context context, Parcelable item )
  {
    Intent intent = new Intent( context, DetailsActivity.class );
    intent.putExtra( EXTRA_ITEM_KEY, item );
    context.startActivity( intent );
  }

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.details );
  }
}
