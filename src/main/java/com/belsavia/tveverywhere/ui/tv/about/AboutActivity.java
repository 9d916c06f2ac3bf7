package com.belsavia.tveverywhere.ui.tv.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.globecastwebtv.arabsattve.R;

import f.m.a.d_2;

public class AboutActivity extends d_2
{

  /**
   * Launches with a plain Intent; the about layout supplies the content.
   */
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
