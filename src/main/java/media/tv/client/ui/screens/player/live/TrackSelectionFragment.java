package media.tv.client.ui.screens.player.live;

import android.os.Bundle;

import com.beldevel.player.wrapper.TrackDetails;
import com.beldevel.player.wrapper.TrackType;
import com.belsavia.tveverywhere.ui.tv.player.live.TracksActivity;
import com.globecastwebtv.arabsattve.R;

import f.o.q.j_2;
import f.o.w.b0;
import f.o.w.c0;

import java.util.ArrayList;
import java.util.List;

public class TrackSelectionFragment extends j_2 {
    public static final String TAG = TrackSelectionFragment.class.getSimpleName();
    public static final String ARG_TRACK_DETAILS = TAG + ".ARGS_TRACK_DETAILS";
    public static final String ARG_TRACK_TYPE = TAG + ".ARGS_TRACK_TYPE";

    public static TrackSelectionFragment newInstance(TrackType trackType, ArrayList<TrackDetails> trackDetails) {
        TrackSelectionFragment fragment = new TrackSelectionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TRACK_TYPE, trackType.ordinal());
        args.putParcelableArrayList(ARG_TRACK_DETAILS, trackDetails);
        fragment.n1(args);
        return fragment;
    }

    @Override
    public void R1(List<c0> list, Bundle savedInstanceState) {
        Bundle args = t();
        ArrayList<TrackDetails> trackDetails = args.getParcelableArrayList(ARG_TRACK_DETAILS);

        for (TrackDetails details : trackDetails) {
            c0.a actionBuilder = new c0.a(v());
            actionBuilder.b(trackDetails.indexOf(details));
            actionBuilder.c(details.title);
            list.add(actionBuilder.d());
        }
    }

    @Override
    public b0.a W1(Bundle savedInstanceState) {
        TrackType trackType = TrackType.values()[t().getInt(ARG_TRACK_TYPE, TrackType.VIDEO.ordinal())];
        return new b0.a(
                trackType.getTitleString(v()),
                null,
                O(R.string.tracks),
                trackType.getDrawable(v()));
    }

    @Override
    public void Y1(c0 action) {
        ArrayList<TrackDetails> details = t().getParcelableArrayList(ARG_TRACK_DETAILS);

        TrackDetails selection = details.get((int) action.c());
        ((TracksActivity) o()).finishWithResult(selection);
    }
}
