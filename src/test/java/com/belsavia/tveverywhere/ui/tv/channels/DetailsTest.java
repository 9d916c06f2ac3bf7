/*
 * Tests the details screen for a channel and for a YouTube item. open puts the item into the
 * intent as a Parcelable, builds DetailsActivity and idles the main looper. It returns the
 * DetailsFragment, whose first adapter entry is the DetailsOverviewRow under test. setUp clears
 * the FavoritesStore singleton and creates Picasso's content provider under
 * AppStart.PICASSO_AUTHORITY, which Picasso relies on to get its context.
 */
package com.belsavia.tveverywhere.ui.tv.channels;

import static com.belsavia.tveverywhere.ui.tv.splash.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belsavia.tveverywhere.core.data.LiveChannel;
import com.belsavia.tveverywhere.core.data.YoutubePlaylistItem;
import com.belsavia.tveverywhere.ui.tv.splash.AppStart;
import com.globecastwebtv.arabsattve.R;
import com.squareup.picasso.PicassoProvider;

import java.util.List;

import media.tv.client.core.prefs.FavoritesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private DetailsActivity activity;

    @Before
    public void setUp() {
        // Favourites saved in an earlier test must not leak into this one's store.
        FavoritesStore.instance = null;
        Robolectric.setupContentProvider(PicassoProvider.class, AppStart.PICASSO_AUTHORITY);
    }

    private DetailsFragment open(Parcelable item) {
        // The item crosses the intent as a Parcelable, so the screen sees the parcelled copy, not
        // this object.
        Intent intent = new Intent(context, DetailsActivity.class).putExtra(DetailsActivity.EXTRA_ITEM_KEY, item);
        activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // Runs the posted work of the fragment before the caller inspects it.
        ShadowLooper.idleMainLooper();
        return (DetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.details_fragment);
    }

    @Test
    public void togglingFavouriteFlipsStoreLabelAndBroadcasts() {
        LiveChannel channel = new LiveChannel();
        channel.key = "news";
        // A localized title; under the default English locale the screen must show "News 24".
        channel.title = "en:News 24|fr:Infos 24";
        channel.description = "All the news";
        // A one-element array lets the anonymous receiver count into a captured local.
        int[] broadcasts = {0};
        // Registered before the screen opens, so every favourite broadcast is counted.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(LiveChannel.ACTION_FAV_UPDATED));

        DetailsFragment fragment = open(channel);
        List<String> texts = texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("News 24") && texts.contains("All the news") && texts.contains("Add to favourites"));
        // Without a TV picture the bundled news image is the backdrop.
        assertNotNull(fragment.backgroundController.getCoverBitmap());

        ObjectAdapter adapter = fragment.getAdapter();
        DetailsOverviewRow row = (DetailsOverviewRow) adapter.get(0);
        Action action = (Action) row.getActionsAdapter().get(0);
        OnActionClickedListener listener = ((FullWidthDetailsOverviewRowPresenter) adapter.getPresenter(row)).getOnActionClickedListener();

        // The store changes at once, while the visible label only changes after the main looper
        // runs.
        listener.onActionClicked(action);
        assertTrue(FavoritesStore.getInstance(context).isFavorite(channel));
        ShadowLooper.idleMainLooper();
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Remove from favourites"));
        // Local broadcasts are delivered through the main looper, so after the idle above exactly
        // one has arrived.
        assertEquals(1, broadcasts[0]);

        // The second click undoes the first. The action's own label is checked right away, without
        // idling.
        listener.onActionClicked(action);
        assertFalse(FavoritesStore.getInstance(context).isFavorite(channel));
        assertEquals("Add to favourites", action.getLabel1());
    }

    @Test
    public void youtubeItemBuildsItsRow() {
        // Four strings in the order the CREATOR reads them, the last one null, build an item the
        // same way unparcelling does.
        Parcel parcel = Parcel.obtain();
        for (String field : new String[] {"vid1", "The match", "Highlights", null}) {
            parcel.writeString(field);
        }
        // Rewinds the parcel so reading starts at the first string.
        parcel.setDataPosition(0);
        YoutubePlaylistItem item = YoutubePlaylistItem.CREATOR.createFromParcel(parcel);

        DetailsOverviewRow row = (DetailsOverviewRow) open(item).getAdapter().get(0);
        assertEquals(item, row.getItem());
        assertNotNull(row.getImageDrawable());
        // Unlike a LiveChannel, a YouTube item gets no favourite action.
        assertEquals(0, row.getActionsAdapter().size());
        List<String> texts = texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("The match") && texts.contains("Highlights"));
    }
}
