/*
 * Runs LiveChannelActivity against a MockWebServer that serves HLS playlists and 1000-byte
 * segments, and records every requested path. setUp routes Rx computation timers to a
 * TestScheduler that only moves when tick is called. It runs io and main-thread Rx work at once on
 * the calling thread and resets the Metrics, billing and AppConfig singletons. Tests start the
 * screen through open, wait with await or awaitReady, then check the player, controls, dialogs and
 * toasts. tearDown pauses and destroys the screen and restores the Rx plugins.
 */
package com.belsavia.tveverywhere.ui.tv.player.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.beldevel.player.wrapper.TrackType;
import com.beldevel.tools.Metrics;
import com.belsavia.tveverywhere.core.data.AppConfig;
import com.belsavia.tveverywhere.core.data.LiveChannel;
import com.android.billingclient.api.SkuDetails;
import com.globecastwebtv.arabsattve.R;
import com.google.android.exoplayer2.Player;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.PlaybackControlsRow;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import media.tv.client.core.billing.BillingManager;
import media.tv.client.ui.screens.player.live.PlaybackSpeed;
import media.tv.client.ui.screens.player.live.TrackSelectionFragment;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveChannelActivityTest {
    // 9 s of video in two variants; the buffer stays under the 10 s that sends segments to peers.
    private static final String MEDIA = "#EXTM3U\n#EXT-X-TARGETDURATION:3\n#EXTINF:3.0,\nseg0.ts\n"
            + "#EXTINF:3.0,\nseg1.ts\n#EXTINF:3.0,\nseg2.ts\n#EXT-X-ENDLIST\n";
    /**
     * Two variants, 640x360 and 1280x720, whose playlists end in "index.m3u8" and so get MEDIA
     * from the dispatcher.
     */
    private static final String MASTER = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\n"
            + "low/index.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720\nhigh/index.m3u8\n";

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher adds from the server's thread while the test thread reads, hence a concurrent
     * list.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private final TestScheduler timers = new TestScheduler();
    private ActivityController<LiveChannelActivity> controller;
    private LiveChannelActivity activity;

    @Before
    public void setUp() throws Exception {
        // Robolectric sets the clock back for each test but keeps the main thread's animation clock,
        // whose later time from an earlier test would hold this screen's first animation (and so
        // the frames, the clock and the player's position) running for seconds. Read outside a
        // frame, it takes the current time again.
        AnimationUtils.currentAnimationTimeMillis();
        // Any Rx timer on the computation scheduler, such as the restriction and seek timers
        // below, now waits for tick.
        RxJavaPlugins.setComputationSchedulerHandler(s -> timers);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Metrics is a process-wide instance, so a buffer length left by an earlier test is
        // cleared.
        Metrics.getInstance().setBufferLength(0);
        BillingManager.instance = null;
        // An empty config has no restrictions; the restriction test swaps in its own.
        AppConfig.instance = AppConfig.fromJson("{}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(path);
                MockResponse response = new MockResponse();
                // Routing: "/master.m3u8" gets MASTER, "/index.m3u8", "/low/index.m3u8" and
                // "/high/index.m3u8" get MEDIA, and any ".ts" gets 1000 zero bytes. Anything else,
                // such as "/gone.m3u8" or "/none", gets 404.
                if (path.equals("/master.m3u8")) return response.setBody(MASTER);
                if (path.endsWith("index.m3u8")) return response.setBody(MEDIA);
                if (path.endsWith(".ts")) return response.setBody(new Buffer().write(new byte[1000]));
                return response.setResponseCode(404);
            }
        });
        server.start();
        // The player config URL gets a 404, so playback runs without a remote player config.
        LiveChannelActivity.playerConfigUrl = server.url("/none").toString();
    }

    @After
    public void tearDown() throws Exception {
        // controller stays null when a test never opened the screen.
        if (controller != null) controller.pause().destroy();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        AppConfig.instance = null;
        server.shutdown();
    }

    private LiveChannel channel(String title, String path) {
        LiveChannel channel = new LiveChannel();
        channel.title = title;
        channel.url = server.url(path).toString();
        return channel;
    }

    /** Starts the channel as a screen of the app does, through LiveChannelActivity.start. */
    private void open(List<LiveChannel> channels, int index, boolean resume) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LiveChannelActivity.start(caller, channels, index);
        // Only create runs here, so a caller can prepare billing before start and resume.
        controller = Robolectric.buildActivity(LiveChannelActivity.class,
                shadowOf(caller).getNextStartedActivity()).create();
        activity = controller.get();
        if (resume) controller.start().postCreate(null).resume().visible();
    }

    /**
     * Polls the condition, idling the main looper every 20 ms, and fails after 15 s.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void awaitReady() throws InterruptedException {
        // Ready means the player reports STATE_READY and the fragment has time shift.
        await(() -> activity.player.player().getPlaybackState() == Player.STATE_READY
                && activity.fragment.hasTimeShift);
        // The listeners hear of READY through the main looper, after the state has changed.
        shadowOf(Looper.getMainLooper()).idle();
        tick(1000);
    }

    private void tick(long ms) {
        timers.advanceTimeBy(ms, TimeUnit.MILLISECONDS);
    }

    private PlaybackControlsRow row() {
        return activity.fragment.playbackControls;
    }

    /**
     * The latest dialog shown, whichever screen opened it.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void playsChannelFromItsStartAndControlsFollowPlayer() throws Exception {
        // Index 1 opens "News", so previous later has index 0 to go to.
        open(List.of(channel("Other", "/index.m3u8"), channel("News", "/index.m3u8")), 1, true);
        awaitReady();

        assertTrue(paths.contains("/seg0.ts"));
        // Three 3 s segments give 9000 ms.
        assertEquals(9000, row().getDuration());
        // Index 1 is the playing state; after pause it drops to 0.
        assertEquals(1, activity.fragment.playPauseAction.getIndex());
        // Rewind, play/pause and fast forward sit between previous and next.
        assertEquals(5, row().getPrimaryActionsAdapter().size());
        assertEquals(androidx.leanback.R.drawable.lb_ic_fast_rewind,
                shadowOf(activity.fragment.rewindAction.getDrawable(0)).getCreatedFromResId());
        assertEquals(androidx.leanback.R.drawable.lb_ic_fast_forward,
                shadowOf(activity.fragment.forwardAction.getDrawable(0)).getCreatedFromResId());
        activity.playPause();
        assertFalse(activity.player.isPlaying());
        assertEquals(0, activity.fragment.playPauseAction.getIndex());

        TextView title = activity.findViewById(R.id.livechannel_title);
        assertEquals("News", title.getText().toString());
        // After 3 s of main-looper time the title has faded to alpha 0.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(0f, title.getAlpha(), 0f);
        // previous starts the screen again with index 0 and finishes this one; pausing then
        // releases the player.
        activity.previous();
        Intent previous = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, previous.getIntExtra(LiveChannelActivity.EXTRA_INDEX, -1));
        assertTrue(activity.isFinishing());
        controller.pause();
        assertNull(activity.player);
    }

    @Test
    public void payChannelShowsPriceAndPlaysOncePurchased() throws Exception {
        LiveChannel channel = channel("Gold", "/index.m3u8");
        channel.sku = "gold";
        // Left unresumed so the SKU details exist before the screen checks the subscription.
        open(List.of(channel), 0, false);
        BillingManager billing = BillingManager.getInstance(activity);
        // Price "$4.99" with period "P1M" must appear in the dialog as "$4.99/month".
        billing.billingClient.addSkuDetails(new SkuDetails("gold", "$4.99", "P1M"));
        controller.start().postCreate(null).resume().visible();

        // No player is made before a purchase.
        assertNull(activity.player);
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("$4.99/month"));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming only opens the purchase flow; playback still waits for its end.
        assertTrue(billing.billingClient.isPurchaseFlowOpen());
        assertNull(activity.player);

        // Ending the flow with 0 makes the screen create the player.
        billing.billingClient.endPurchaseFlow(0);
        assertNotNull(activity.player);
        // The subscription is checked again on the next resume, and the purchase now passes it.
        controller.pause().resume();
        assertNotNull(activity.player);
    }

    @Test
    public void pinChannelStaysLockedUntilRightPin() {
        LiveChannel channel = channel("Kids", "/index.m3u8");
        // The wrong pin shows a toast and keeps the dialog open; the right one closes it and
        // starts playback.
        channel.pinCode = 1234;
        open(List.of(channel), 0, true);
        EditText pin = dialog().findViewById(R.id.pin_code_dialog_text);

        pin.setText("4321");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(context.getString(R.string.pin_code_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        assertNull(activity.player);

        pin.setText("1234");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog().isShowing());
        assertNotNull(activity.player);
    }

    @Test
    public void restrictionShowsOverlayAndStopsAfterItsMinutes() throws Exception {
        // Two allowed minutes with an overlay shown over the video.
        AppConfig.instance = AppConfig.fromJson("{\"restrictions\":{\"allowedMinutes\":2,\"overlay\":true}}");
        open(List.of(channel("News", "/index.m3u8")), 0, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restriction_overlay).getVisibility());
        awaitReady();

        // At the first minute the player still exists; at the second it is released and the toast
        // names the 2 minutes.
        tick(60_000);
        assertNotNull(activity.player);
        tick(60_000);
        assertNull(activity.player);
        String message = context.getString(R.string.restriction_timer, 2);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // Neither play/pause nor a pause and resume bring the player back.
        activity.playPause();
        controller.pause().resume();
        assertNull(activity.player);
    }

    @Test
    public void seekStepsRiseAndMoveEvery800Ms() throws Exception {
        open(List.of(channel("News", "/index.m3u8")), 0, true);
        awaitReady();

        // Two rewinds raise the step to FOUR and the action to index 2. Fast forward then clears
        // the rewind step and shows index 1 on its own action.
        activity.rewind();
        activity.rewind();
        assertEquals(PlaybackSpeed.FOUR, activity.rewindStep);
        assertEquals(2, activity.fragment.rewindAction.getIndex());
        activity.fastForward();
        assertNull(activity.rewindStep);
        assertEquals(0, activity.fragment.rewindAction.getIndex());
        assertEquals(1, activity.fragment.forwardAction.getIndex());
        // Seek ticks come every 800 ms, the next one at 1600 ms; fast forward moves 60 s times two.
        tick(599);
        assertTrue(activity.player.getPosition(false) < 9000);
        tick(1);
        assertEquals(9000, activity.player.getPosition(false), 0);
        // At the end it cannot move, so the step is dropped.
        tick(800);
        assertFalse(activity.hasPendingSeek());
        // One rewind step, after one 800 ms tick, brings the position back to 0.
        activity.rewind();
        tick(800);
        assertEquals(0, activity.player.getPosition(false), 0);
    }

    @Test
    public void trackChosenInTracksActivityPlaysNextTime() throws Exception {
        // The master playlist offers two video variants and no separate audio tracks.
        open(List.of(channel("News", "/master.m3u8")), 0, true);
        awaitReady();
        assertTrue(activity.fragment.hasTracks(TrackType.VIDEO));
        assertFalse(activity.fragment.hasTracks(TrackType.AUDIO));

        activity.showTracks(TrackType.VIDEO);
        // showTracks starts TracksActivity for a result; that request intent drives a real
        // TracksActivity.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<TracksActivity> tracks = Robolectric.buildActivity(TracksActivity.class, request).setup();
        TrackSelectionFragment fragment = (TrackSelectionFragment) GuidedStepSupportFragment
                .getCurrentGuidedStepSupportFragment(tracks.get().getSupportFragmentManager());
        // The second action is the 1280x720 variant, titled "720p".
        assertEquals("720p", fragment.getActions().get(1).getTitle().toString());
        fragment.onGuidedActionClicked(fragment.getActions().get(1));
        assertTrue(tracks.get().isFinishing());
        // Hands the picker's result back as the system would on return.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(tracks.get()).getResultIntent());

        // The choice is not applied to the running player; only the next resume loads the high
        // variant.
        assertFalse(paths.contains("/high/seg0.ts"));
        controller.pause().resume();
        await(() -> paths.contains("/high/seg0.ts"));
    }

    @Test
    public void notFoundStreamShowsItsErrorInControls() throws Exception {
        // "/gone.m3u8" gets a 404 from the dispatcher, which must surface as the not-found message
        // in the controls.
        open(List.of(channel("News", "/gone.m3u8")), 0, true);
        String message = context.getString(R.string.error_player_not_found);
        await(() -> shows(activity.fragment.getView(), message));
    }

    /**
     * Searches the view tree depth first. It is true when any TextView holds exactly the text;
     * other leaf views give false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
