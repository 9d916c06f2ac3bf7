/*
 * Tests the TV browse screen against a MockWebServer and a config installed in setUp. The server
 * sends a delayed PNG for /slow.png and a two-item RSS feed for /feed, and answers 500 to
 * everything else. setUp points the Rss and Dailymotion base URLs at the server, installs the
 * config, builds RootActivity and idles the main looper, then looks up RootFragment. Tests read
 * rows from the fragment's adapter by index. Where network or Picasso work completes off the main
 * thread, they poll with real sleeps plus looper idling. tearDown closes the controller and clears
 * the static config so later tests start clean.
 */
package com.belsavia.tveverywhere.ui.tv.root;

import static com.belsavia.tveverywhere.ui.tv.splash.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.tv.browse.SectionRow;

import com.belsavia.tveverywhere.core.api.Dailymotion;
import com.belsavia.tveverywhere.core.api.Rss;
import com.belsavia.tveverywhere.core.data.AboutItem;
import com.belsavia.tveverywhere.core.data.AppConfig;
import com.belsavia.tveverywhere.core.data.ErrorItem;
import com.belsavia.tveverywhere.core.data.LiveChannel;
import com.belsavia.tveverywhere.core.data.SectionType;
import com.belsavia.tveverywhere.ui.tv.player.live.LiveChannelActivity;
import com.belsavia.tveverywhere.ui.tv.splash.AppStart;
import com.globecastwebtv.arabsattve.R;
import com.squareup.picasso.PicassoProvider;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Each test instance gets its own server, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    private ActivityController<RootActivity> controller;
    private RootActivity activity;
    private RootFragment fragment;
    /**
     * PNG bytes of a 4x4 bitmap, served as the body of /slow.png.
     */
    private byte[] picture;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        picture = png.toByteArray();
        // Registers Picasso's content provider under the app's authority, so Picasso can get a
        // context under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class, AppStart.PICASSO_AUTHORITY);
        // The feed answers with two articles; the Dailymotion service fails.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The one-second body delay lets a test rebind the card before this picture
                // arrives.
                if (request.getPath().equals("/slow.png")) {
                    return new MockResponse().setBody(new Buffer().write(picture)).setBodyDelay(1, TimeUnit.SECONDS);
                }
                return request.getPath().equals("/feed") ? new MockResponse().setBody("<rss><channel>"
                        + "<item><title>First</title><link>http://a/1</link></item>"
                        + "<item><title>Second</title><link>http://a/2</link></item></channel></rss>")
                        : new MockResponse().setResponseCode(500);
            }
        });
        server.start();
        // Both APIs use the same server; only /feed answers, so the Dailymotion playlist request
        // gets a 500.
        Rss.baseUrl = Dailymotion.baseUrl = server.url("/").toString();
        // Lists the sections in the order FINDUS, TV, RADIO, RSS, DAILYMOTION. RADIO is not
        // available on TV. The TV title carries locale variants, and the English one is expected.
        AppConfig.instance = AppConfig.fromJson("{'sections':["
                + "{'type':'FINDUS','title':'Find us','tvAvailable':true,'links':[]},"
                + "{'type':'TV','title':'en:Television|fr:Télévision','tvAvailable':true,"
                + "'channels':[{'key':'a','title':'A'},{'key':'b','title':'B'}]},"
                + "{'type':'RADIO','title':'Radio','tvAvailable':false},"
                + "{'type':'RSS','title':'News','tvAvailable':true,'url':'" + server.url("/feed") + "'},"
                + "{'type':'DAILYMOTION','title':'Clips','tvAvailable':true,'playlist':'p1'}]}");
        // setup() takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(RootActivity.class).setup();
        activity = controller.get();
        // Idles the main looper so that work posted during setup runs before the fragment and its
        // rows are read.
        ShadowLooper.idleMainLooper();
        fragment = (RootFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_fragment);
    }

    @After
    public void tearDown() throws Exception {
        // The screen's favourites receiver outlives the test unless the activity is destroyed.
        controller.close();
        // The config is static, so it is cleared to keep it from leaking into other tests.
        AppConfig.instance = null;
        server.shutdown();
    }

    /**
     * Returns the items adapter of the ListRow at this index in the fragment's rows.
     */
    private ObjectAdapter row(int index) {
        return ((ListRow) fragment.getAdapter().get(index)).getAdapter();
    }

    @Test
    public void rowsFollowTheConfigMainSectionsFirstAboutLast() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.getAdapter().size(); i++) {
            names.add(((SectionRow) ((ListRow) fragment.getAdapter().get(i)).getHeaderItem()).getName());
        }
        // RADIO is left out. TV, RSS and DAILYMOTION come first, then FINDUS, then an About row
        // that the config does not list. The TV row holds its two channels.
        assertEquals(List.of("Television", "News", "Clips", "Find us", "About"), names);
        assertEquals(2, row(0).size());
        assertTrue(row(4).get(0) instanceof AboutItem);
        // Every row name must also appear among the visible texts of the window.
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(names));
    }

    @Test
    public void remoteRowsShowTheirItemsOrAnErrorCard() throws Exception {
        // Polls for up to 10 s, sleeping 20 ms and idling the main looper each time. It stops once
        // the News row holds a feed item and the Clips row holds an ErrorItem.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && !(row(1).get(0) instanceof n.a.a.c && row(2).get(0) instanceof ErrorItem); ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, row(1).size());
        // The feed's items keep their order, so "Second" sits at index 1.
        assertEquals("Second", ((n.a.a.c) row(1).get(1)).c());
        assertEquals(1, row(2).size());
        // The 500 answer becomes a single error card with the channels_api_error message.
        assertEquals(R.string.channels_api_error, ((ErrorItem) row(2).get(0)).msgResId);

        // Cards are recycled across rows: a channel card that was the tinted error card is not tinted.
        Presenter presenter = row(0).getPresenter(row(0).get(0));
        // One holder from the TV row's presenter is bound first to the error card and then to a
        // channel, as happens when a card is recycled.
        Presenter.ViewHolder card = presenter.onCreateViewHolder((ViewGroup) fragment.getView());
        presenter.onBindViewHolder(card, row(2).get(0));
        presenter.onBindViewHolder(card, row(0).get(0));
        assertNull(((ImageCardView) card.view).getMainImageView().getImageTintList());

        // A channel card recycled for an error card before its picture arrives keeps the error icon.
        LiveChannel channel = (LiveChannel) row(0).get(0);
        // Points the channel's picture at the delayed URL, then binds, unbinds and rebinds to the
        // error card before the picture can arrive.
        channel.picture = server.url("/slow.png").toString();
        presenter.onBindViewHolder(card, channel);
        presenter.onUnbindViewHolder(card);
        presenter.onBindViewHolder(card, row(2).get(0));
        Drawable icon = ((ImageCardView) card.view).getMainImageView().getDrawable();
        // Waits 2 s, past the picture's 1 s delay; the late picture must not replace the error
        // icon.
        for (long end = System.currentTimeMillis() + 2_000; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertSame(icon, ((ImageCardView) card.view).getMainImageView().getDrawable());
    }

    /**
     * Polls for up to 10 s until the background manager shows a bitmap created from resId. Returns
     * the last id seen, or 0 when the background is not a BitmapDrawable, so a timed-out assertion
     * reports what was shown.
     */
    private int waitForBackground(int resId) throws InterruptedException {
        int shown = 0;
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && shown != resId; ) {
            Thread.sleep(20);
            // Picasso's dispatcher batches its results on the (paused) clock.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Drawable drawable = fragment.backgroundManager.getDrawable();
            shown = drawable instanceof BitmapDrawable
                    ? shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId() : 0;
        }
        return shown;
    }

    @Test
    public void holdingACardShowsItsSectionsBackground() throws Exception {
        // The first row is selected when the screen opens.
        int tv = SectionType.TV.getTvBackgroundResId();
        assertEquals(tv, waitForBackground(tv));
        // Selects row 3 (Find us), passing null for the holders and the item; only the row is
        // given.
        fragment.getOnItemViewSelectedListener().onItemSelected(null, null, null, (ListRow) fragment.getAdapter().get(3));
        int findUs = SectionType.FINDUS.getTvBackgroundResId();
        assertEquals(findUs, waitForBackground(findUs));
    }

    @Test
    public void clickingAChannelPlaysTheRowFromIt() {
        ListRow tv = (ListRow) fragment.getAdapter().get(0);
        // Clicking item 1 of the TV row should open the live player on the whole row, at index 1.
        fragment.getOnItemViewClickedListener().onItemClicked(null, tv.getAdapter().get(1), null, tv);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveChannelActivity.class.getName(), started.getComponent().getClassName());
        List<LiveChannel> channels = started.getParcelableArrayListExtra(LiveChannelActivity.EXTRA_ITEMS);
        assertEquals("b", channels.get(1).key);
        assertEquals(2, channels.size());
        assertEquals(1, started.getIntExtra(LiveChannelActivity.EXTRA_INDEX, -1));

        // A favourites change rebuilds the rows.
        ObjectAdapter before = fragment.getAdapter();
        // A favourites broadcast goes through LocalBroadcastManager, and idling the looper
        // delivers it before the adapter is compared.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(LiveChannel.ACTION_FAV_UPDATED));
        ShadowLooper.idleMainLooper();
        assertNotSame(before, fragment.getAdapter());
    }
}
