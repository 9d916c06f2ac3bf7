/*
 * Shows a Leanback guided step that lists tracks of one type and hands the chosen track to the
 * hosting TracksActivity. newInstance stores the TrackType as its ordinal and the tracks as a
 * parcelable list in the fragment arguments. onCreateActions makes one action per track, with that
 * track's list index as the id, and a click uses the id to fetch the track back from the same
 * argument list.
 */
package media.tv.client.ui.screens.player.live;

import android.os.Bundle;

import com.beldevel.player.wrapper.TrackDetails;
import com.beldevel.player.wrapper.TrackType;
import com.belsavia.tveverywhere.ui.tv.player.live.TracksActivity;
import com.globecastwebtv.arabsattve.R;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

public class TrackSelectionFragment extends GuidedStepSupportFragment {
    public static final String TAG = TrackSelectionFragment.class.getSimpleName();
    public static final String ARG_TRACK_DETAILS = TAG + ".ARGS_TRACK_DETAILS";
    public static final String ARG_TRACK_TYPE = TAG + ".ARGS_TRACK_TYPE";

    /**
     * The type is stored by ordinal and read back through TrackType.values(), so reading depends
     * on the constant order of TrackType.
     */
    public static TrackSelectionFragment newInstance(TrackType trackType, ArrayList<TrackDetails> trackDetails) {
        TrackSelectionFragment fragment = new TrackSelectionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TRACK_TYPE, trackType.ordinal());
        args.putParcelableArrayList(ARG_TRACK_DETAILS, trackDetails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateActions(List<GuidedAction> list, Bundle savedInstanceState) {
        Bundle args = getArguments();
        ArrayList<TrackDetails> trackDetails = args.getParcelableArrayList(ARG_TRACK_DETAILS);

        for (TrackDetails details : trackDetails) {
            GuidedAction.Builder actionBuilder = new GuidedAction.Builder(getContext());
            // indexOf returns the first equal element. If two entries compare equal they share an
            // id, and clicking either selects the first.
            actionBuilder.id(trackDetails.indexOf(details));
            actionBuilder.title(details.title);
            list.add(actionBuilder.build());
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Falls back to VIDEO's ordinal when the argument is missing, e.g. for a fragment created
        // without newInstance.
        TrackType trackType = TrackType.values()[getArguments().getInt(ARG_TRACK_TYPE, TrackType.VIDEO.ordinal())];
        return new GuidanceStylist.Guidance(
                trackType.getTitleString(getContext()),
                null,
                getString(R.string.tracks),
                trackType.getDrawable(getContext()));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        ArrayList<TrackDetails> details = getArguments().getParcelableArrayList(ARG_TRACK_DETAILS);

        // The long action id is narrowed to an int index into the argument list. The hosting
        // Activity is then cast to TracksActivity, so the fragment must run inside one.
        TrackDetails selection = details.get((int) action.getId());
        ((TracksActivity) getActivity()).finishWithResult(selection);
    }
}
