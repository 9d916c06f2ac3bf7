/*
 * Builds the Leanback browse screen of the TV app: one header plus card row per TV-enabled
 * section, filled first with each section's own items and then, for RSS, YouTube and Dailymotion
 * sections, replaced by the result of an Rx request. refreshSections drives this: buildSectionList
 * fixes the section order, each section becomes a ListRow at the same index in the adapter, and
 * loadSectionContent relies on that index match to find each row. Selecting a card starts a 300 ms
 * timer that loads the section's background through Picasso into the BackgroundManager. Clicking a
 * card opens the player, web view or about screen for its type. The fragment shares its Rx
 * disposables, timer and Picasso target with onDestroy and onDestroyView, which stop that work.
 */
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

import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RootFragment extends BrowseSupportFragment {

    public static final String TAG = RootFragment.class.getSimpleName();

    /**
     * Holds only the most recently started row request; every earlier one stays reachable through
     * subscriptions.
     */
    public Disposable disposable;
    // Every request of the remote rows, so onDestroyView disposes them all.
    public final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Registered in onCreate and unregistered in onDestroy with the same instance, so it must not
     * be replaced in between.
     */
    public BroadcastReceiver favReceiver;

    public BackgroundManager backgroundManager;
    /**
     * Replaced on each selection; a BackgroundTask compares its own timer with this field to tell
     * whether it is still the latest.
     */
    public Timer backgroundTimer;
    // Picasso holds a Target only weakly, so the last one is kept here until its image arrives.
    public Target backgroundTarget;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructed the
     * fragment; timer callbacks use it to get back off the Timer thread.
     */
    public final Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        favReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // refresh content
                refreshSections();
            }
        };
        // Any favourite change rebuilds every row, so favourites rows stay current; the receiver
        // is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(favReceiver, new IntentFilter(LiveChannel.ACTION_FAV_UPDATED));

        // Setup background manager stuff
        backgroundManager = BackgroundManager.getInstance(getActivity());
        // Attaching to the window must happen before any setDrawable call in applyBackground.
        backgroundManager.attach(getActivity().getWindow());
        ContextCompat.getDrawable(getActivity(), R.drawable.bg_tv);

        // Setup main elements
        setTitle(getString(R.string.app_long_name));
        setHeadersState(HEADERS_ENABLED);
        // With this on, Back from a content row returns focus to the headers list.
        setHeadersTransitionOnBackEnabled(true);
        setBrandColor(ContextCompat.getColor(getActivity(), R.color.primary));

        // Setup our own presenter for the row headers
        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                // A fresh presenter is returned for every header item.
                return new SectionPresenter();
            }
        });

        // Handle item clicks
        setOnItemViewClickedListener((presenter, item, viewHolder, row) -> onItemClicked(presenter, item, viewHolder, row));

        // Handle item select
        setOnItemViewSelectedListener((presenter, item, viewHolder, row) -> onItemSelected(presenter, item, viewHolder, row));

        // Feed container with all required data
        refreshSections();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // stop bg switching, if any
        if (backgroundTimer != null)
            backgroundTimer.cancel();
        // and drop an image still loading, which would reach the detached fragment
        if (backgroundTarget != null)
            Picasso.get().cancelRequest(backgroundTarget);
        // and background work already posted to the main thread
        handler.removeCallbacksAndMessages(null);

        // Uses the same context lookup as the registration in onCreate, which pairs with it.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(favReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // dispose the last rx subscription, if any
        if (disposable != null)
            disposable.dispose();
        // and the other rows' requests still running
        subscriptions.clear();
    }

    /**
     * Example: config order A (other), B (main), C (main, not TV) gives B, A, then About. About is
     * appended whatever the config holds, so the list is never empty.
     */
    public final List<Section> buildSectionList() {
        List<Section> all = AppConfig.with(getContext()).sections;
        List<Section> sections = new ArrayList<>();

        // Only tv-available sections: main sections first, then the others
        // Finally, add ABOUT section
        for (Section section : all) {
            if (section.type.isMainSection() && section.tvAvailable) sections.add(section);
        }
        for (Section section : all) {
            if (!section.type.isMainSection() && section.tvAvailable) sections.add(section);
        }
        sections.add(Section.create(SectionType.ABOUT, getContext().getString(R.string.about_title)));

        return sections;
    }

    /**
     * Index i of the sections list must match row i of the current adapter, which holds because
     * refreshSections adds exactly one row per section in list order and sets the adapter before
     * calling this.
     */
    public final void loadSectionContent(List<Section> sections) {
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            if (section.type == SectionType.RSS) {
                loadRssFeed(section, (ListRow) getAdapter().get(i));
            } else if (section.type == SectionType.YOUTUBE || section.type == SectionType.DAILYMOTION) {
                loadVideoPlaylist(section, (ListRow) getAdapter().get(i));
            }
        }
    }

    /**
     * Loading RSS feed articles
     */
    public final void loadRssFeed(Section section, ListRow rssRow) {
        // The row adapter was created in refreshSections, so the cast holds for rows built there.
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) rssRow.getAdapter();

        // The last started request is kept in the field, and each one in subscriptions, so
        // onDestroyView disposes them all.
        disposable = Rss.getApi()
                .getFeed(section.url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Clearing first removes the section's placeholder items, so a success
                    // replaces the row rather than appending to it.
                    adapter.clear();
                    // A null response or null list leaves the row empty instead of failing.
                    if (response != null && response.a() != null)
                        adapter.addAll(0, response.a());
                }, error -> {
                    // String.valueOf keeps a null message from throwing; it logs the text "null".
                    Log.e(TAG, String.valueOf(error.getMessage()));
                    adapter.clear();
                    // On failure the row shows a single ErrorItem card in place of its content.
                    adapter.add(new ErrorItem(R.string.news_api_error));
                });
        subscriptions.add(disposable);
    }

    /**
     * Method which setups all sections content and shows it on the screen
     */
    public void refreshSections() {
        // Each call rebuilds every row from scratch; the favourites receiver calls it again on
        // each change.
        List<Section> sections = buildSectionList();

        // single adapter holding the rows of all sections
        ArrayObjectAdapter sectionsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        // One card presenter is shared by all rows.
        CardPresenter cardPresenter = new CardPresenter();

        // add all sections
        for (Section section : sections) {
            SectionRow.SectionRowBuilder builder = SectionRow.SectionRowBuilder.newBuilder(getContext());
            builder.setSection(section);
            SectionRow sectionRow = builder.build();

            ArrayObjectAdapter sectionContent = new ArrayObjectAdapter(cardPresenter);
            // The section's own items fill the row immediately; remote sections overwrite them
            // once their request finishes.
            sectionContent.addAll(0, section.getItems());
            sectionsAdapter.add(new ListRow(sectionRow, sectionContent));
        }

        // Must precede loadSectionContent, which reads rows back through getAdapter().
        setAdapter(sectionsAdapter);

        // notify that all rows changed
        sectionsAdapter.notifyArrayItemRangeChanged(0, sectionsAdapter.size());

        // Now retrieve real data for each section (if applicable)
        loadSectionContent(sections);
    }

    /**
     * Loading video playlist items
     */
    @SuppressLint("LogNotTimber")
    public final void loadVideoPlaylist(Section section, ListRow playlistRow) {
        // Other section types reach no branch here and start no request.
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) playlistRow.getAdapter();

        if (section.type == SectionType.YOUTUBE) {
            // The response is copied into an ArrayList on the io thread, so only the ready list
            // reaches the main thread.
            disposable = Youtube.getApi()
                    .getPlaylistItemsForTv(section.playlist)
                    .map(videoResponse -> new ArrayList<>(videoResponse.items))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(videoItems -> {
                        // Clearing first replaces the placeholder items instead of appending.
                        adapter.clear();
                        adapter.addAll(0, videoItems);
                    }, error -> {
                        Log.e(TAG, String.valueOf(error.getMessage()));
                        error.printStackTrace();
                        adapter.clear();
                        // The error card is shown in place of the playlist.
                        adapter.add(new ErrorItem(R.string.channels_api_error));
                    });
            subscriptions.add(disposable);
        } else if (section.type == SectionType.DAILYMOTION) {
            // Same flow as the YouTube branch, against the Dailymotion API.
            disposable = Dailymotion.getApi()
                    .getPlaylistItemsForTv(section.playlist)
                    .map(videoResponse -> new ArrayList<>(videoResponse.items))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(videoItems -> {
                        adapter.clear();
                        adapter.addAll(0, videoItems);
                    }, error -> {
                        Log.e(TAG, String.valueOf(error.getMessage()));
                        error.printStackTrace();
                        adapter.clear();
                        // The error card is shown in place of the playlist.
                        adapter.add(new ErrorItem(R.string.channels_api_error));
                    });
            subscriptions.add(disposable);
        }
    }

    /**
     * Called when item has focus
     */
    public final void onItemSelected(Presenter.ViewHolder presenter,
                                     Object item,
                                     RowPresenter.ViewHolder viewHolder,
                                     Row row) {

        // Rows built by refreshSections carry a SectionRow as header, so the cast below relies on
        // all ListRows coming from there.
        if (row instanceof ListRow) {
            SectionRow sectionRow = (SectionRow) row.getHeaderItem();
            // The section's own background URL is passed along with the type's default resource;
            // applyBackground picks between them.
            scheduleBackground(sectionRow.section.type.getTvBackgroundResId(), sectionRow.section.background);
        }
    }


    /**
     * Called when item is clicked.
     */
    public final void onItemClicked(Presenter.ViewHolder presenter,
                                    Object item,
                                    RowPresenter.ViewHolder viewHolder,
                                    Row row) {
        Context c = getContext();
        // All clickable rows are ListRows backed by ArrayObjectAdapters, so the casts hold for
        // rows built by refreshSections.
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) ((ListRow) row).getAdapter();

        if (item instanceof LiveChannel) {
            // Video and live players get the whole row plus the clicked index, so they start at
            // that card with the rest of the row available.
            List allItems = adapter.unmodifiableList();
            int startPosition = adapter.indexOf(item);
            LiveChannelActivity.start(getContext(), allItems, startPosition);
        } else if (item instanceof YoutubePlaylistItem) {
            List allItems = adapter.unmodifiableList();
            int startPosition = adapter.indexOf(item);
            YoutubeVideoActivity.start(getContext(), allItems, startPosition);
        } else if (item instanceof DailymotionPlaylistItem) {
            List allItems = adapter.unmodifiableList();
            int startPosition = adapter.indexOf(item);
            DailymotionVideoActivity.start(getContext(), allItems, startPosition);
        } else if (item instanceof Link) {
            LinkWebViewActivity.start(c, ((Link) item).url(getContext()));
        } else if (item instanceof n.a.a.c) {
            LinkWebViewActivity.start(c, ((n.a.a.c) item).b());
        } else if (item instanceof AboutItem) {
            AboutActivity.start(c);
        }
    }

    /**
     * Debounces focus changes. Example: moving across three cards within 300 ms cancels the first
     * two timers, so only the third card's background is loaded.
     */
    public final void scheduleBackground(int resId, String url) {
        if (backgroundTimer != null)
            backgroundTimer.cancel();

        // Assigned before the task is built, because BackgroundTask captures backgroundTimer at
        // construction to recognise its own timer.
        backgroundTimer = new Timer();
        backgroundTimer.schedule(new BackgroundTask(resId, url), 300);
    }

    public class BackgroundTask extends TimerTask {
        public final int resId;
        public final String url;
        // The timer this task runs on; work posted by a timer that a newer selection replaced is
        // dropped, so it does not cancel the newer timer.
        private final Timer timer = backgroundTimer;

        public BackgroundTask(int resId, String url) {
            this.resId = resId;
            this.url = url;
        }

        @Override
        public void run() {
            // run executes on the Timer thread, so the image load is posted through handler.
            handler.post(this::showBackground);
        }

        private void showBackground() {
            // A newer selection has replaced this timer, so this stale load is dropped.
            if (timer != backgroundTimer)
                return;
            applyBackground(resId, url);
        }
    }

    /**
     * Runs on the handler's thread after the 300 ms delay. An empty or null URL falls back to the
     * resource id.
     */
    public final void applyBackground(int resId, String url) {
        // the section's own background url wins over the default resource
        (TextUtils.isEmpty(url) ? Picasso.get().load(resId) : Picasso.get().load(url))
                .into(backgroundTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        backgroundManager
                                .setDrawable(new BitmapDrawable(getResources(), bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });

        // This is the timer whose task just ran, because showBackground checked it still matched;
        // cancelling it lets the Timer thread end.
        backgroundTimer.cancel();
    }
}
