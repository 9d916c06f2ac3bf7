package com.belsavia.tveverywhere.ui.tv.root;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.globecastwebtv.arabsattve.R;

import androidx.fragment.app.FragmentActivity;

/**
 * Root activity of the TV version, showing the root layout.
 */

public class RootActivity extends FragmentActivity {

    /**
     * Start {@link RootActivity}
     */
    public static void start(Context context) {
        // Uses the caller's context directly, so a non-activity context would need its own
        // new-task flag to start this.
        context.startActivity(new Intent(context, RootActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root layout hosts the browse fragment; without it nothing is shown.
        setContentView(R.layout.root);
    }
}
