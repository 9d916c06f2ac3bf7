/*
 * Drives the YouTube and Dailymotion player screens under Robolectric by pressing their playback
 * controls and checking the player, the controls row and any activity a press starts. Each test
 * uses start() to open a screen on a list of three playlist items at a chosen index. start() keeps
 * the controller in a field so the test can later pause and resume the screen. The player only
 * becomes ready once the main looper is idled, so tests idle it before they expect playback. Next
 * and previous are checked by the intent the screen starts and by whether the screen is finishing.
 */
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
    /**
     * Builds three items at indexes 0 to 2: YouTube items with video ids y0, y1 and y2, or
     * Dailymotion items with ids x0, x1 and x2. These ids let a test see which index the player
     * loaded; for example, index 1 gives "y1".
     */
    private static ArrayList<Parcelable> items(boolean youtube) {
        ArrayList<Parcelable> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (youtube) {
                // The JSON keys and values are unquoted, which Gson's parseString accepts because
                // it parses leniently.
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

    /**
     * Holds the controller of the screen most recently opened, so a test can pause and then resume
     * it, as when the viewer comes back from another screen.
     */
    private ActivityController<? extends Activity> controller;

    /** Starts the player screen; its player gets ready once the main looper runs. */
    private <A extends Activity> A start(Class<A> type, int index) {
        // The item kind follows the activity class: only YoutubeVideoActivity gets YouTube items,
        // and every other class gets Dailymotion items.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putParcelableArrayListExtra(VideoChannelFragment.EXTRA_ITEMS,
                        items(type == YoutubeVideoActivity.class))
                .putExtra(VideoChannelFragment.EXTRA_INDEX, index);
        // Takes the screen through create, start, postCreate and resume; the player's readiness is
        // still queued on the main looper at this point.
        ActivityController<A> started = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
        controller = started;
        return started.get();
    }

    /**
     * Calls the controls row presenter's click listener directly, so a test can press a button
     * without focus or key events.
     */
    private static void click(VideoChannelFragment fragment, Action action) {
        fragment.controlsRowPresenter.getOnActionClickedListener().onActionClicked(action);
    }

    /**
     * Reads the next started intent, whose class and EXTRA_INDEX must match; the default of -1
     * makes a missing extra fail. The current screen must be finishing, so stepping replaces the
     * screen instead of stacking a new one on it.
     */
    private static void assertStarted(Activity activity, Class<?> type, int index) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(index, next.getIntExtra(VideoChannelFragment.EXTRA_INDEX, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void youtubePlaysItemStepsAndSeeks() {
        YoutubeVideoActivity activity = start(YoutubeVideoActivity.class, 1);
        VideoChannelFragment fragment = activity.channelFragment;
        click(fragment, fragment.playPauseAction); // keys before the player is ready do nothing
        click(fragment, fragment.forwardAction);
        click(fragment, fragment.rewindAction);
        // Idling lets the player become ready with the item at index 1; the three presses above
        // must have left no effect.
        ShadowLooper.idleMainLooper();
        assertEquals("y1", activity.playerView.getPlayer().getVideoId());
        // In Leanback's PlayPauseAction, index 1 is the pause icon, shown while playing, and index
        // 0 is the play icon.
        assertEquals(1, fragment.playPauseAction.getIndex());
        click(fragment, fragment.playPauseAction);
        assertEquals(false, activity.playing);
        assertEquals(0, fragment.playPauseAction.getIndex());
        click(fragment, fragment.playPauseAction);
        assertEquals(true, activity.playing);

        click(fragment, fragment.forwardAction);
        // While no duration is known, forward leaves the position at 0.
        assertEquals(0, fragment.positionMs);
        // With a 25 s duration and a 10 s step, forward goes 0, 10 and 20 s, then clamps at 25 s;
        // the rewind below goes back to 15 s.
        activity.youTubePlayer.setVideoDuration(25);
        for (int i = 0; i < 3; i++) {
            click(fragment, fragment.forwardAction);
        }
        assertEquals(25000, fragment.controlsRow.getCurrentPosition());
        click(fragment, fragment.rewindAction);
        assertEquals(15f, activity.currentSeconds, 0);
        controller.pause().resume(); // back from Details, the video goes on
        // One second of looper time moves currentSeconds from 15 to 16, which shows playback went
        // on after the resume.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(16f, activity.currentSeconds, 0);

        // From index 1, next starts index 2 and previous starts index 0; both steps are counted
        // from the index the screen was opened with.
        click(fragment, fragment.nextAction);
        assertStarted(activity, YoutubeVideoActivity.class, 2);
        click(fragment, fragment.previousAction);
        assertStarted(activity, YoutubeVideoActivity.class, 0);
    }

    @Test
    public void dailymotionPlaysItemStepsAndSeeks() {
        // Opens at the last index (2), so next has nowhere to go.
        DailymotionVideoActivity activity = start(DailymotionVideoActivity.class, 2);
        VideoChannelFragment fragment = activity.channelFragment;
        ShadowLooper.idleMainLooper();
        assertEquals("x2", activity.playerWebView.getVideoId());
        // Once ready, the Dailymotion player starts playing without any press.
        assertTrue(activity.playerWebView.isPlaying());
        click(fragment, fragment.playPauseAction);
        assertEquals(false, activity.playerWebView.isPlaying());
        assertEquals(0, fragment.playPauseAction.getIndex());

        activity.playerWebView.setVideoDuration(25);
        for (int i = 0; i < 3; i++) {
            click(fragment, fragment.forwardAction);
        }
        // Three forward presses clamp at the 25000 ms end, and one rewind takes 10000 ms off,
        // giving 15000.
        assertEquals(25000, activity.playerWebView.getPosition());
        click(fragment, fragment.rewindAction);
        assertEquals(15000, fragment.positionMs);

        click(fragment, fragment.nextAction);
        // At the last item, next starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(fragment, fragment.previousAction);
        assertStarted(activity, DailymotionVideoActivity.class, 1);
    }

    @Test
    public void detailsOpensTheItemAndTheVideoGoesOnAfter() {
        DailymotionVideoActivity activity = start(DailymotionVideoActivity.class, 0);
        ShadowLooper.idleMainLooper();
        click(activity.channelFragment, activity.channelFragment.detailsAction);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The intent carries the item the player is showing, compared with equals.
        assertEquals(activity.currentItem, details.getParcelableExtra(DetailsActivity.EXTRA_ITEM_KEY));
        controller.pause().resume(); // back from Details, the video goes on
        assertTrue(activity.playerWebView.isPlaying());
        click(activity.channelFragment, activity.channelFragment.playPauseAction);
        controller.pause().resume(); // a video the viewer paused stays paused, and one press plays it
        assertEquals(false, activity.playerWebView.isPlaying());
        assertEquals(0, activity.channelFragment.playPauseAction.getIndex());
        click(activity.channelFragment, activity.channelFragment.playPauseAction);
        assertTrue(activity.playerWebView.isPlaying());
    }
}
