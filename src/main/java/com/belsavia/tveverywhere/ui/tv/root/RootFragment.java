package com.belsavia.tveverywhere.ui.tv.root;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.tv.browse.CardPresenter;
import app.tv.browse.SectionPresenter;
import app.tv.browse.SectionRow;

import com.belsavia.tveverywhere.core.api.Dailymotion;
import com.belsavia.tveverywhere.core.api.Rss;
import com.belsavia.tveverywhere.core.api.Youtube;
import com.belsavia.tveverywhere.core.data.AboutItem;
import com.belsavia.tveverywhere.core.data.AppConfig;
import com.belsavia.tveverywhere.core.data.DailymotionPlaylistItem;
import com.belsavia.tveverywhere.core.data.ErrorItem;
import com.belsavia.tveverywhere.core.data.Link;
import com.belsavia.tveverywhere.core.data.LiveChannel;
import com.belsavia.tveverywhere.core.data.Section;
import com.belsavia.tveverywhere.core.data.SectionType;
import com.belsavia.tveverywhere.core.data.YoutubePlaylistItem;
import com.belsavia.tveverywhere.ui.tv.about.AboutActivity;
import com.belsavia.tveverywhere.ui.tv.player.live.LiveChannelActivity;
import com.belsavia.tveverywhere.ui.tv.player.video.DailymotionVideoActivity;
import com.belsavia.tveverywhere.ui.tv.player.video.YoutubeVideoActivity;
import com.belsavia.tveverywhere.ui.tv.webview.LinkWebViewActivity;
import com.globecastwebtv.arabsattve.R;

import f.o.q.b;
import f.o.q.f_2;
import f.o.w.m1;
import f.o.w.n1;
import f.o.w.s1;
import f.o.w.t0;
import f.o.w.u0;
import f.o.w.v1;

import i.h.a.c0;

import j.a.v.b.a;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Browse screen for TV: one row per section, filled first from static section items and then from
 * the remote feeds.
 */
public class RootFragment extends f_2 {

    public static final String TAG = RootFragment.class.getSimpleName();

    public j.a.w.b disposable;
    public BroadcastReceiver favReceiver;

    public b backgroundManager;
    public Timer backgroundTimer;
    public final Handler handler = new Handler();


    @Override
    public void b0(Bundle savedInstanceState) {
        super.b0(savedInstanceState);

        favReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // refresh content
                refreshSections();
            }
        };
        // Any favourite change rebuilds every row, so favourites rows stay current; the receiver
        // is unregistered in m0.
        f.r.a.a.b(v()).c(favReceiver, new IntentFilter(LiveChannel.ACTION_FAV_UPDATED));

        // Setup background manager stuff
        backgroundManager = b.i(o());
        // The manager must be attached to the window before any background is set on it.
        backgroundManager.a(o().getWindow());
        f.i.i.a.d(o(), R.drawable.bg_tv);

        // Setup main elements
        D1(O(R.string.app_long_name));
        n2(1);
        o2(true);
        i2(f.i.i.a.b(o(), R.color.primary));

        // Setup our own presenter for the row headers
        l2(new n1() {
            @Override
            public m1 a(Object item) {
                // Every header row uses the same presenter, whatever the item.
                return new SectionPresenter();
            }
        });

        // Handle item clicks
        s2((presenter, item, viewHolder, row) -> onItemClicked(presenter, item, viewHolder, row));

        // Handle item select
        t2((presenter, item, viewHolder, row) -> onItemSelected(presenter, item, viewHolder, row));

        // Feed container with all required data
        refreshSections();

    }

    @Override
    public void m0() {
        // Cancelling the timer here stops a pending background task from posting after the view is
        // gone.
        super.m0();

        // stop bg switching, if any
        if (backgroundTimer != null)
            backgroundTimer.cancel();

        f.r.a.a.b(v()).e(favReceiver);
    }

    @Override
    public void o0() {
        super.o0();

        // dispose the last rx subscription, if any
        if (disposable != null)
            disposable.dispose();
    }

    /**
     * Order is main sections, then the rest, then About; this order fixes the row index used later
     * to find each row.
     */
    public final List<Section> buildSectionList() {
        List<Section> all = AppConfig.with(v()).sections;
        List<Section> sections = new ArrayList<>();

        // Only tv-available sections: main sections first, then the others
        // Finally, add ABOUT section
        for (Section section : all) {
            if (section.type.isMainSection() && section.tvAvailable) sections.add(section);
        }
        for (Section section : all) {
            if (!section.type.isMainSection() && section.tvAvailable) sections.add(section);
        }
        // About is always appended, so the list is never empty even with no configured sections.
        sections.add(Section.create(SectionType.ABOUT, v().getString(R.string.about_title)));

        return sections;
    }

    public final void loadSectionContent(List<Section> sections) {
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            if (section.type == SectionType.RSS) {
                // Row i matches section i only because refreshSections adds one row per section in
                // the same order.
                loadRssFeed(section, (t0) V1().a(i));
            } else if (section.type == SectionType.YOUTUBE || section.type == SectionType.DAILYMOTION) {
                loadVideoPlaylist(section, (t0) V1().a(i));
            }
        }
    }

    /**
     * Loading RSS feed articles
     */
    public final void loadRssFeed(Section section, t0 rssRow) {
        f.o.w.d_2 adapter = (f.o.w.d_2) rssRow.d();

        // Only the last started request is kept in the field, so with several remote sections only
        // that one is disposed in o0.
        disposable = Rss.getApi()
                .getFeed(section.url)
                .j(j.a.b0.a.b())
                .f(a.a())
                .h(response -> {
                    // Placeholder items are cleared before real ones are added, so a null or empty
                    // response leaves the row empty.
                    adapter.s();
                    if (response != null && response.a() != null)
                        adapter.r(0, response.a());
                }, error -> {
                    Log.e(TAG, error.getMessage());
                    // On failure the row is cleared and shows a single error card instead.
                    adapter.s();
                    adapter.q(new ErrorItem(R.string.news_api_error));
                });
    }

    /**
     * Method which setups all sections content and shows it on the screen
     */
    public void refreshSections() {
        // Rows are rebuilt from scratch on every call, including each favourites broadcast.
        List<Section> sections = buildSectionList();

        // single adapter holding the rows of all sections
        f.o.w.d_2 sectionsAdapter = new f.o.w.d_2(new u0());

        // One card presenter is shared by all rows.
        CardPresenter cardPresenter = new CardPresenter();

        // add all sections
        for (Section section : sections) {
            SectionRow.SectionRowBuilder builder = SectionRow.SectionRowBuilder.newBuilder(v());
            builder.setSection(section);
            SectionRow sectionRow = builder.build();

            f.o.w.d_2 sectionContent = new f.o.w.d_2(cardPresenter);
            // Static items go in first; remote sections replace them when their load finishes.
            sectionContent.r(0, section.getItems());
            sectionsAdapter.q(new t0(sectionRow, sectionContent));
        }

        // The adapter is set before loading starts, so rows exist when the async callbacks fill
        // them.
        h2(sectionsAdapter);

        // notify that all rows changed
        sectionsAdapter.u(0, sectionsAdapter.n());

        // Now retrieve real data for each section (if applicable)
        loadSectionContent(sections);
    }

    /**
     * Loading video playlist items
     */
    @SuppressLint("LogNotTimber")
    public final void loadVideoPlaylist(Section section, t0 rssRow) {
        // The row's own adapter is looked up once and captured by the callbacks below.
        f.o.w.d_2 adapter = (f.o.w.d_2) rssRow.d();

        if (section.type == SectionType.YOUTUBE) {
            // Network work runs on the io scheduler; results are delivered on the main thread
            // before touching the adapter.
            disposable = Youtube.getApi()
                    .getPlaylistItemsForTv(section.playlist)
                    .k(videoResponse -> new ArrayList<>(videoResponse.items))
                    .s(j.a.b0.a.b())
                    .l(a.a())
                    .p(videoItems -> {
                        adapter.s();
                        adapter.r(0, videoItems);
                    }, error -> {
                        Log.e(TAG, error.getMessage());
                        error.printStackTrace();
                        adapter.s();
                        adapter.q(new ErrorItem(R.string.channels_api_error));
                    });
        } else if (section.type == SectionType.DAILYMOTION) {
            disposable = Dailymotion.getApi()
                    .getPlaylistItemsForTv(section.playlist)
                    .k(videoResponse -> new ArrayList<>(videoResponse.items))
                    .s(j.a.b0.a.b())
                    .l(a.a())
                    .p(videoItems -> {
                        adapter.s();
                        adapter.r(0, videoItems);
                    }, error -> {
                        Log.e(TAG, error.getMessage());
                        error.printStackTrace();
                        adapter.s();
                        adapter.q(new ErrorItem(R.string.channels_api_error));
                    });
        }
    }

    /**
     * Called when item has focus
     */
    public final void onItemSelected(m1.a presenter,
                                     Object item,
                                     v1.b viewHolder,
                                     s1 row) {

        // Only list rows carry a SectionRow header; other row kinds leave the background
        // unchanged.
        if (row instanceof t0) {
            SectionRow sectionRow = (SectionRow) row.a();
            scheduleBackground(sectionRow.section.type.getTvBackgroundResId(), sectionRow.section.background);
        }
    }


    /**
     * Called when item is clicked.
     */
    public final void onItemClicked(m1.a presenter,
                                    Object item,
                                    v1.b viewHolder,
                                    s1 row) {
        Context c = v();
        // Assumes every clicked row is a list row whose adapter holds the items.
        f.o.w.d_2 adapter = (f.o.w.d_2) ((t0) row).d();

        if (item instanceof LiveChannel) {
            // Players get the whole row plus the clicked index, so they can step through
            // neighbouring items.
            List allItems = adapter.w();
            int startPosition = adapter.t(item);
            LiveChannelActivity.start2(v(), allItems, startPosition);
        } else if (item instanceof YoutubePlaylistItem) {
            List allItems = adapter.w();
            int startPosition = adapter.t(item);
            YoutubeVideoActivity.start(v(), allItems, startPosition);
        } else if (item instanceof DailymotionPlaylistItem) {
            List allItems = adapter.w();
            int startPosition = adapter.t(item);
            DailymotionVideoActivity.start(v(), allItems, startPosition);
        } else if (item instanceof Link) {
            LinkWebViewActivity.start(c, ((Link) item).url(v()));
        } else if (item instanceof n.a.a.c) {
            LinkWebViewActivity.start(c, ((n.a.a.c) item).b());
        } else if (item instanceof AboutItem) {
            AboutActivity.start(c);
        }
    }

    /**
     * Restarting the timer on each focus change means only a selection held for 300 ms changes the
     * background, so scrolling fast does not load every image.
     */
    public final void scheduleBackground(int resId, String url) {
        if (backgroundTimer != null)
            backgroundTimer.cancel();

        backgroundTimer = new Timer();
        backgroundTimer.schedule(new BackgroundTask(resId, url), 300);
    }

    public class BackgroundTask extends TimerTask {
        public final int resId;
        public final String url;

        public BackgroundTask(int resId, String url) {
            this.resId = resId;
            this.url = url;
        }

        @Override
        public void run() {
            // The timer thread cannot touch views, so the work is posted to the main thread
            // handler.
            handler.post(this::showBackground);
        }

        private void showBackground() {
            applyBackground(resId, url);
        }
    }

    public final void applyBackground(int resId, String url) {
        // the section's own background url wins over the default resource
        (TextUtils.isEmpty(url) ? i.h.a.t.h().j(resId) : i.h.a.t.h().l(url))
                .h(new c0() {
                    @Override
                    public void c(Bitmap bitmap, i.h.a.t.e_2 loadedFrom) {
                        backgroundManager
                                .t(new BitmapDrawable(I(), bitmap));
                    }

                    @Override
                    public void a(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void b(Drawable placeHolderDrawable) {

                    }
                });

        // The timer is finished after one load, so its thread is released.
        backgroundTimer.cancel();
    }
}
