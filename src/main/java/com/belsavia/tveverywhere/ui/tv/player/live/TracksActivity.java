package com.belsavia.tveverywhere.ui.tv.player.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldevel.player.wrapper.TrackDetails;
import com.beldevel.player.wrapper.TrackType;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import media.tv.client.ui.screens.player.live.TrackSelectionFragment;

import java.util.ArrayList;

public class TracksActivity extends FragmentActivity {

    public static final String TAG = TracksActivity.class.getSimpleName();

    public static final String SELECTED_TRACK_DETAILS = TAG + ".SELECTED_TRACK_DETAILS";

    public static final String EXTRA_TRACK_TYPE = TAG + ".EXTRA_TRACK_TYPE";
    public static final String EXTRA_TRACK_DETAILS = TAG + ".EXTRA_TRACK_DETAILS";

    public static void start(Activity activity, TrackType trackType, ArrayList<TrackDetails> trackDetails) {
        final Intent intent = new Intent(activity, TracksActivity.class);
        // The type travels as its ordinal, so onCreate must index TrackType.values() with the same
        // enum order. Reordering TrackType changes which type an ordinal means.
        intent.putExtra(EXTRA_TRACK_TYPE, trackType.ordinal());
        intent.putParcelableArrayListExtra(EXTRA_TRACK_DETAILS, trackDetails);
        // The caller gets the choice back in onActivityResult under request code 1664, with the
        // chosen track under SELECTED_TRACK_DETAILS.
        activity.startActivityForResult(intent, 1664);
    }

    public void finishWithResult(TrackDetails trackDetails) {
        final Intent intent = new Intent();
        intent.putExtra(SELECTED_TRACK_DETAILS, trackDetails);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing type extra falls back to VIDEO.
        TrackType trackType = TrackType.values()[getIntent().getIntExtra(EXTRA_TRACK_TYPE, TrackType.VIDEO.ordinal())];
        ArrayList<TrackDetails> trackDetails = getIntent().getParcelableArrayListExtra(EXTRA_TRACK_DETAILS);

        GuidedStepSupportFragment.add(getSupportFragmentManager(),
                TrackSelectionFragment.newInstance(trackType, trackDetails));
    }

}
