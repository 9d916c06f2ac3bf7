/*
 * Plays one live channel from a list on a TV screen and lets the user step to the neighbouring
 * channels, scan through a time-shift buffer and pick tracks. onCreate reads the channel list and
 * index from the intent and prepares the view and player listener. Each onResume then calls play,
 * which passes three gates in order: subscription, PIN and the viewing-time restriction. Only then
 * does it build a PlayerWrapper and start its timers; onPause and onDestroy tear all of that down
 * again through releasePlayer. The LiveChannelFragment controls row forwards user actions to the
 * public methods here. Those methods change the pending seek state or the player and then push the
 * state back through updateControls.
 */
package com.belsavia.tveverywhere.ui.tv.player.live;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.beldevel.player.wrapper.DefaultPlayerListener;
import com.beldevel.player.wrapper.PlayerWrapper;
import com.beldevel.player.wrapper.TrackDetails;
import com.beldevel.player.wrapper.TrackType;
import com.belsavia.tveverywhere.core.data.AppConfig;
import com.belsavia.tveverywhere.core.data.LiveChannel;
import com.belsavia.tveverywhere.core.data.Restrictions;
import com.belsavia.tveverywhere.ui.tv.channels.DetailsActivity;
import com.globecastwebtv.arabsattve.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import media.tv.client.core.billing.BillingManager;
import media.tv.client.core.billing.PurchaseCallback;
import media.tv.client.core.billing.SubscriptionPeriod;
import media.tv.client.ui.screens.player.live.PlaybackSpeed;
import app.tv.core.util.os.MainHandler;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LiveChannelActivity extends FragmentActivity {

    public static final String TAG = LiveChannelActivity.class.getSimpleName();
    public static final String EXTRA_INDEX = TAG + ".EXTRA_INDEX";
    public static final String EXTRA_ITEMS = TAG + ".EXTRA_ITEMS";
    /** The player SDK's config; a setting, so that runs and tests may point it elsewhere. */
    public static String playerConfigUrl = "https://libs.player.example/android/tvapp/config.json";

    /**
     * Controls overlay found in the layout by id. updateControls and the player listener call it
     * without a null check.
     */
    public LiveChannelFragment fragment;

    /**
     * Full list passed through the intent, kept so next and previous can restart this activity on
     * an adjacent index.
     */
    public List<LiveChannel> channels;
    public LiveChannel channel;
    public int index;

    public PlayerView playerView;
    /**
     * Exists only between a successful play() and releasePlayer(); null while a gate blocks
     * playback or after pause.
     */
    public PlayerWrapper player;
    public DefaultPlayerListener playerListener;
    /**
     * Track choice returned by the track picker. It is reapplied to each new player in play(), so
     * it survives pause and resume.
     */
    public TrackDetails trackDetails;

    /**
     * False until the current player reports its first timeline; that first report picks the start
     * point.
     */
    public boolean timelineReady;

    /**
     * Pending scan speeds. At most one of the two is non-null at a time, and seekTimer applies it
     * every 800 ms until it is cleared.
     */
    public PlaybackSpeed rewindStep;
    public PlaybackSpeed forwardStep;
    public Disposable seekTimer;
    public Disposable uiTimer;
    /**
     * Reset on every releasePlayer, so each resume asks the billing component again.
     */
    public boolean subscribed;
    /**
     * Set once the PIN is entered correctly and not reset on pause, so the PIN is asked once per
     * activity instance.
     */
    public boolean pinVerified;
    public Disposable restrictionTimer;
    /**
     * releasePlayer does not reset this flag, so after expiry every later play() shows the
     * restriction toast instead of building a player.
     */
    public boolean restrictionExpired;

    private void onUiTick(Long tick) throws Exception {
        updateControls();
    }

    private void onSeekTick(Long tick) throws Exception {
        applySeek();
    }

    /**
     * restrictionTimer calls this once the allowed minutes have passed. Releasing the player also
     * disposes the timer, so it fires at most once per play.
     */
    private void onRestrictionExpired(Restrictions restrictions, Long tick) throws Exception {
        final String message = getResources().getString(
                R.string.restriction_timer, restrictions.allowedMinutes);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        restrictionExpired = true;
        releasePlayer();
    }

    /**
     * The list is copied into an ArrayList because the intent extra requires that type.
     */
    public static void start(Context context, List<LiveChannel> channels, int position) {
        final Intent intent = new Intent(context, LiveChannelActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_ITEMS, new ArrayList<>(channels));
        intent.putExtra(EXTRA_INDEX, position);
        context.startActivity(intent);
    }

    public final boolean needsSubscription() {
        return channel.isPayChannel() && !subscribed;
    }

    public final boolean isPinLocked() {
        // Integer.MIN_VALUE marks a channel with no PIN, so such a channel is never PIN-locked.
        return channel.pinCode != Integer.MIN_VALUE && !pinVerified;
    }

    public final boolean isRestrictionExpired() {
        return restrictionExpired;
    }

    public final boolean isLocked() {
        // Playback actions are ignored while any of the three gates is closed.
        return isPinLocked() || needsSubscription() || isRestrictionExpired();
    }

    public final void clearPendingSeek() {
        rewindStep = null;
        forwardStep = null;
    }

    public final boolean hasPendingSeek() {
        return rewindStep != null || forwardStep != null;
    }

    /**
     * Jumping to live cancels any scan in progress so the seek timer does not move playback away
     * again.
     */
    public void goToLive() {
        if (isLocked()) {
            return;
        }
        clearPendingSeek();
        player.goToLive();
        updateControls();
    }

    public void seekToStart() {
        if (isLocked()) {
            return;
        }
        clearPendingSeek();
        player.seekTo(0L);
        updateControls();
    }

    /**
     * While scanning, play/pause stops the scan and resumes normal playback instead of toggling
     * pause.
     */
    public void playPause() {
        if (isLocked()) {
            return;
        }
        if (hasPendingSeek()) {
            clearPendingSeek();
            player.resume();
        } else {
            player.togglePlayPause();
        }
        updateControls();
    }

    public void rewind() {
        if (isLocked()) {
            return;
        }
        // The first press starts at TWO and each further press steps to nextSpeed(). Starting a
        // rewind cancels any forward scan.
        rewindStep = rewindStep == null ? PlaybackSpeed.TWO : rewindStep.nextSpeed();
        forwardStep = null;
        updateControls();
    }

    public void fastForward() {
        if (isLocked()) {
            return;
        }
        // Mirrors rewind(): the first press starts at TWO, further presses step up, and any rewind
        // is cancelled.
        forwardStep = forwardStep == null ? PlaybackSpeed.TWO : forwardStep.nextSpeed();
        rewindStep = null;
        updateControls();
    }

    public void showDetails() {
        DetailsActivity.start(this, channel);
    }

    public void next() {
        // At the ends of the list the call does nothing. With 3 channels at index 2, next()
        // returns at once.
        if (index + 1 >= channels.size()) {
            return;
        }
        // Switching channel starts a fresh activity and finishes this one, so onPause releases the
        // current player.
        start(this, channels, index + 1);
        finish();
    }

    public void previous() {
        if (index - 1 < 0) {
            return;
        }
        start(this, channels, index - 1);
        finish();
    }

    public void showTracks(TrackType type) {
        if (isLocked()) {
            return;
        }
        TracksActivity.start(this, type, player.getTracksFor(this, type));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the track picker started from showTracks
        if (requestCode == 1664) {
            if (resultCode == Activity.RESULT_OK &&
                    data != null) {
                trackDetails = data.getParcelableExtra(TracksActivity.SELECTED_TRACK_DETAILS);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        // The fragment is declared in the player layout, so it already exists once setContentView
        // returns.
        Fragment playbackFragment = getSupportFragmentManager()
                .findFragmentById(R.id.livechannel_playback_controls_fragment);
        if (playbackFragment instanceof LiveChannelFragment) {
            fragment = (LiveChannelFragment) playbackFragment;
        }
        channels = getIntent().getParcelableArrayListExtra(EXTRA_ITEMS);
        index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // The fragment resolves its own channel from the same extras, so both pick the same list
        // entry.
        channel = channels.get(index);
        // Only the view and listener are set up here; the player itself is created in play(),
        // which runs from onResume.
        initPlayer();

        final Restrictions restrictions = AppConfig.with(this).restrictions;
        // A null restrictions object means no restriction overlay.
        final boolean showOverlay = restrictions != null && restrictions.shouldShowOverlay();
        findViewById(R.id.restriction_overlay).setVisibility(showOverlay ? View.VISIBLE : View.GONE);
    }

    public final void initPlayer() {
        playerView = findViewById(R.id.livechannel_player);
        playerView.setFocusable(false);
        playerView.setFocusableInTouchMode(false);
        playerView.setUseArtwork(true);
        playerView.setDefaultArtwork(getResources().getDrawable(R.drawable.bg_radio));
        // One listener object is reused across players; play() attaches it and releasePlayer
        // detaches it.
        playerListener = new DefaultPlayerListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                super.onPlayerError(error);
                // An HTTP status failure from the stream source passes its response code to
                // showError. Any other error passes -1, and AppConfig turns the code into a
                // message.
                if (error.type == ExoPlaybackException.TYPE_SOURCE &&
                        error.getSourceException() instanceof HttpDataSource.InvalidResponseCodeException) {
                    final HttpDataSource.InvalidResponseCodeException exception = (HttpDataSource.InvalidResponseCodeException) error.getSourceException();
                    showError(exception.responseCode);
                } else {
                    showError(-1);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                super.onPlayerStateChanged(playWhenReady, playbackState);
                // When the stream becomes ready, each track type is offered only if there are at
                // least two tracks to choose between.
                if (playbackState == Player.STATE_READY) {
                    for (TrackType trackType : TrackType.values()) {
                        final List<TrackDetails> trackDetailsList = player.getTracksFor(LiveChannelActivity.this, trackType);
                        fragment.setTracksAvailable(trackType, trackDetailsList.size() > 1);
                    }
                }
                updateControls();
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                super.onTimelineChanged(timeline, manifest, reason);
                // Runs only for the first timeline of each player. Later timeline changes only
                // refresh the controls.
                if (!timelineReady) {
                    final boolean isLive = player.isLiveStream();
                    if (player.hasTimeShiftBuffer()) {
                        // Time-shift controls are enabled only when the stream has a buffer to
                        // move through.
                        fragment.enableTimeShift(isLive);
                    }
                    if (isLive) {
                        goToLive();
                    } else {
                        seekToStart();
                    }
                }

                timelineReady = true;
                updateControls();
            }
        };
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final TextView titleView = findViewById(R.id.livechannel_title);
        titleView.setText(AppConfig.localize(this, channel.title));
        titleView.setAlpha(1f);
        // The title is shown fully at first, then fades to transparent over 500 ms, starting 2 s
        // later.
        MainHandler.get().postDelayed(() -> ObjectAnimator.ofFloat(titleView, "alpha", 0f)
                .setDuration(500L).start(), 2000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        play();
    }

    /**
     * Each gate hands control to a dialog or billing flow whose success calls play() again. The
     * next call then moves on to the next gate: subscribe, then PIN, then restriction.
     */
    public final void play() {
        // Only pay channels need a subscription check; free channels go straight to the PIN check.
        if (needsSubscription()) {
            checkSubscription();
        } else if (isPinLocked()) {
            showPinDialog();
        } else if (isRestrictionExpired()) {
            final Restrictions restrictions = AppConfig.with(this).restrictions;
            // Restrictions is non-null here because restrictionExpired is set only through the
            // restriction timer, which play() starts only when restrictions exist.
            final String message = getResources().getString(R.string.restriction_timer, restrictions.allowedMinutes);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            player = PlayerWrapper.Builder.playerWrapper(this)
                    .withConfigUrl(playerConfigUrl)
                    .withStreamUrl(channel.url)
                    .withType(channel.getSourceType())
                    .asAudio(false)
                    .playWhenReady(true)
                    .startOn(playerView, -1L);
            // The listener is added after the builder has started playback, so the first timeline
            // and state events reach it only if they arrive after this call.
            player.addListener(playerListener);

            updateControls();

            if (trackDetails != null) {
                player.applyTrackSelection(trackDetails);
            }

            // Refreshes the controls once a second; with backpressure dropping, a slow main thread
            // skips ticks instead of queueing them.
            uiTimer = Flowable.interval(1L, TimeUnit.SECONDS)
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::onUiTick, Throwable::printStackTrace);

            // Each 800 ms tick advances a pending scan by one step through applySeek.
            seekTimer = Flowable.interval(800L, TimeUnit.MILLISECONDS)
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::onSeekTick, Throwable::printStackTrace);

            final Restrictions restrictions = AppConfig.with(this).restrictions;
            if (restrictions != null && restrictions.isTimeLimited()) {
                // Flowable.interval emits only after one full period. With allowedMinutes of 30,
                // playback stops at 30 minutes.
                restrictionTimer = Flowable.interval(restrictions.allowedMinutes, TimeUnit.MINUTES)
                        .onBackpressureDrop()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(t -> onRestrictionExpired(restrictions, t), Throwable::printStackTrace);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player and its timers live only while the activity is in the foreground; onResume
        // rebuilds them.
        releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After onPause has already released the player, the null check makes this call do
        // nothing.
        releasePlayer();
    }

    public final void applySeek() {
        boolean seekApplied = false;
        if (rewindStep != null) {
            // Each tick moves 60 times the speed factor. A factor of 2 would pass 120 to
            // player.back on every tick.
            seekApplied = player.back(60 * rewindStep.getSpeedFactor());
        } else if (forwardStep != null) {
            seekApplied = player.forward(60 * forwardStep.getSpeedFactor());
        }
        // A false return from the wrapper ends the scan, so the timer stops trying once a seek
        // does not apply.
        if (!seekApplied) {
            clearPendingSeek();
        }
    }

    public final void showPinDialog() {
        final View pinDialog = LayoutInflater.from(this).inflate(R.layout.pin_code_dialog, null);
        final EditText editText = pinDialog.findViewById(R.id.pin_code_dialog_text);
        final AlertDialog dialog = new AlertDialog
                .Builder(this)
                .setTitle(R.string.pin_code_title)
                .setNegativeButton(android.R.string.cancel, (d, i) -> d.dismiss())
                .setPositiveButton(android.R.string.ok, null)
                .setView(pinDialog)
                .create();
        // The OK listener is set after show() because the dialog's buttons exist only then.
        // Setting it on the button keeps the dialog open after a wrong PIN.
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(view -> onPinEntered(editText, dialog, view));
    }

    private void onPinEntered(EditText editText, AlertDialog alertDialog, View view) {
        // A correct PIN sets the flag before play() runs again, so the PIN gate passes on that
        // call.
        if (channel.checkPinCode(editText.getText().toString())) {
            pinVerified = true;
            alertDialog.dismiss();
            play();
        } else {
            Toast.makeText(this, R.string.pin_code_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    public final void checkSubscription() {
        final BillingManager payComponent = BillingManager.getInstance(this);

        payComponent.checkSubscribed(channel.sku,
                this::onSubscriptionChecked);
    }

    /**
     * Called back by the billing component. A positive answer records it and reruns play() to
     * reach the next gate.
     */
    private void onSubscriptionChecked(boolean subscribed) {
        if (!subscribed) {
            loadSubscriptionOptions();
        } else {
            this.subscribed = true;
            play();
        }
    }

    public final void loadSubscriptionOptions() {
        final BillingManager payComponent = BillingManager.getInstance(this);

        // When billing reports it is unsupported, the price dialog is skipped and the purchase
        // flow starts directly.
        if (!payComponent.isSupported()) {
            purchaseSubscription();
        } else {
            // The SKU lookup runs on an IO thread, and its result is shown on the main thread.
            payComponent.getSkuInfo(channel.sku)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showSubscriptionDialog,
                            this::onSkuError);
        }
    }

    private void showSubscriptionDialog(Pair<String, String> priceInfo) throws Exception {
        final String price = priceInfo.first;
        // The second element of the pair holds a SubscriptionPeriod name, used to build a
        // localized period label after the price.
        final SubscriptionPeriod period = SubscriptionPeriod.valueOf(priceInfo.second);
        final String message = getString(R.string.subscription_description)
                + "\n\n" + price + period.getLabel(this) + ", "
                + getString(R.string.subscription_cancel_anytime);
        new AlertDialog.Builder(this)
                .setTitle(R.string.subscription_title)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(android.R.string.ok, this::onSubscribeConfirmed)
                .create()
                .show();
    }

    private void onSkuError(Throwable throwable) throws Exception {
        Log.e(TAG, "getSkuDetails Error: " + throwable.getMessage());
        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void onSubscribeConfirmed(DialogInterface dialog, int which) {
        purchaseSubscription();
        dialog.dismiss();
    }

    /**
     * Success marks the user subscribed and reruns play(). On failure the flag stays false and
     * playback does not start.
     */
    public final void purchaseSubscription() {
        final BillingManager componentPay = BillingManager.getInstance(this);

        componentPay.launchPurchase(channel.sku, new PurchaseCallback() {
            @Override
            public void onPurchaseSuccess() {
                Toast.makeText(LiveChannelActivity.this,"Subscription purchased successfully", Toast.LENGTH_SHORT).show();
                subscribed = true;
                play();
            }

            @Override
            public void onPurchaseError(String error) {
                Toast.makeText(LiveChannelActivity.this, error, Toast.LENGTH_SHORT).show();
                Log.e(TAG, error);
                subscribed = false;
            }
        });
    }

    public final void updateControls() {
        // Passes the current player and scan state to the fragment, which rebuilds its controls
        // row from them.
        fragment.updatePlayback(player, rewindStep, forwardStep);
    }

    public final void releasePlayer() {
        if (player != null) {
            // The timers are disposed whenever a player exists, since play() creates them together
            // with the player.
            uiTimer.dispose();
            seekTimer.dispose();
            if (restrictionTimer != null) {
                restrictionTimer.dispose();
            }
            // Clearing this forces a new subscription check on the next play().
            subscribed = false;
            player.stopFrom(playerView);
            // Runs before the player is nulled, while the fragment can still read its state.
            updateControls();
            player.removeListener(playerListener);
            player.release();
            player = null;
            // The next player decides its start point again on its first timeline.
            timelineReady = false;
        }
    }

    /**
     * Shows the mapped message in the controls row's error area.
     */
    public final void showError(int code) {
        final String error = AppConfig.with(this).getErrorMessage(this, code);
        fragment.showError(error);
        updateControls();
    }
}
