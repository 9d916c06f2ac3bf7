package com.belsavia.tveverywhere.ui.tv.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import androidx.leanback.widget.Action;

import com.belsavia.tveverywhere.core.data.DailymotionPlaylistItem;
import com.belsavia.tveverywhere.core.data.YoutubePlaylistItem;
import com.belsavia.tveverywhere.ui.tv.channels.DetailsActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest {
    private static ArrayList<Parcelable> items(boolean youtube) {
        ArrayList<Parcelable> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (youtube) {
                items.add(YoutubePlaylistItem.fromJson(JsonParser.parseString("{snippet:{title:t,"
                        + "description:d,resourceId:{videoId:y" + i + "}}}").getAsJsonObject()));
            } else {
                DailymotionPlaylistItem item = new DailymotionPlaylistItem();
                item.id = "x" + i;
                items.add(item);
            }
        }
        return items;
    }

    private ActivityController<? extends Activity> controller;

    /** Starts the player screen; its player gets ready once the main looper runs. */
    private <A extends Activity> A start(Class<A> type, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putParcelableArrayListExtra(VideoChannelFragment.EXTRA_ITEMS,
                        items(type == YoutubeVideoActivity.class))
                .putExtra(VideoChannelFragment.EXTRA_INDEX, index);
        ActivityController<A> started = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
        controller = started;
        return started.get();
    }

    private static void click(VideoChannelFragment f, Action action) {
        f.controlsRowPresenter.getOnActionClickedListener().onActionClicked(action);
    }

    private static void assertStarted(Activity a, Class<?> type, int index) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(index, next.getIntExtra(VideoChannelFragment.EXTRA_INDEX, -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void youtubePlaysItemStepsAndSeeks() {
        YoutubeVideoActivity a = start(YoutubeVideoActivity.class, 1);
        VideoChannelFragment f = a.channelFragment;
        click(f, f.playPauseAction); // keys before the player is ready do nothing
        click(f, f.forwardAction);
        click(f, f.rewindAction);
        ShadowLooper.idleMainLooper();
        assertEquals("y1", a.playerView.getPlayer().getVideoId());
        assertEquals(1, f.playPauseAction.getIndex());
        click(f, f.playPauseAction);
        assertEquals(false, a.playing);
        assertEquals(0, f.playPauseAction.getIndex());
        click(f, f.playPauseAction);
        assertEquals(true, a.playing);

        click(f, f.forwardAction);
        assertEquals(0, f.positionMs);
        a.youTubePlayer.setVideoDuration(25);
        for (int i = 0; i < 3; i++) {
            click(f, f.forwardAction);
        }
        assertEquals(25000, f.controlsRow.getCurrentPosition());
        click(f, f.rewindAction);
        assertEquals(15f, a.currentSeconds, 0);
        controller.pause().resume(); // back from Details, the video goes on
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(16f, a.currentSeconds, 0);

        click(f, f.nextAction);
        assertStarted(a, YoutubeVideoActivity.class, 2);
        click(f, f.previousAction);
        assertStarted(a, YoutubeVideoActivity.class, 0);
    }

    @Test
    public void dailymotionPlaysItemStepsAndSeeks() {
        DailymotionVideoActivity a = start(DailymotionVideoActivity.class, 2);
        VideoChannelFragment f = a.channelFragment;
        ShadowLooper.idleMainLooper();
        assertEquals("x2", a.playerWebView.getVideoId());
        assertTrue(a.playerWebView.isPlaying());
        click(f, f.playPauseAction);
        assertEquals(false, a.playerWebView.isPlaying());
        assertEquals(0, f.playPauseAction.getIndex());

        a.playerWebView.setVideoDuration(25);
        for (int i = 0; i < 3; i++) {
            click(f, f.forwardAction);
        }
        assertEquals(25000, a.playerWebView.getPosition());
        click(f, f.rewindAction);
        assertEquals(15000, f.positionMs);

        click(f, f.nextAction);
        assertNull(shadowOf(a).getNextStartedActivity());
        click(f, f.previousAction);
        assertStarted(a, DailymotionVideoActivity.class, 1);
    }

    @Test
    public void detailsOpensTheItemAndTheVideoGoesOnAfter() {
        DailymotionVideoActivity a = start(DailymotionVideoActivity.class, 0);
        ShadowLooper.idleMainLooper();
        click(a.channelFragment, a.channelFragment.detailsAction);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(a.currentItem, details.getParcelableExtra(DetailsActivity.EXTRA_ITEM_KEY));
        controller.pause().resume(); // back from Details, the video goes on
        assertTrue(a.playerWebView.isPlaying());
        click(a.channelFragment, a.channelFragment.playPauseAction);
        controller.pause().resume(); // a video the viewer paused stays paused, and one press plays it
        assertEquals(false, a.playerWebView.isPlaying());
        assertEquals(0, a.channelFragment.playPauseAction.getIndex());
        click(a.channelFragment, a.channelFragment.playPauseAction);
        assertTrue(a.playerWebView.isPlaying());
    }
}
