/*
 * Screen for the about page. start launches it from the given Context, and onCreate only inflates
 * the about layout as its content.
 */
package com.belsavia.tveverywhere.ui.tv.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.globecastwebtv.arabsattve.R;

import androidx.fragment.app.FragmentActivity;

public class AboutActivity extends FragmentActivity
{

  public static void start( Context context )
  {
    Intent intent = new Intent( context, AboutActivity.class );
    context.startActivity( intent );
  }

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.about );
  }

}
