/*
 * Extends SimpleExoPlayer with a peer client that follows the network. create builds the track
 * selector, load control and bandwidth meter for a source type, and the constructor picks the data
 * source factory and starts a timer that checks connectivity. initRoom stores the stream URL and
 * calls initRoomInternal, which renews the shared config under a lock and builds a new peer client
 * on the single RxJava scheduler. Network changes repeat that or end the client, and release stops
 * the timer, ends the client and clears the chunk store.
 */
package com.beldevel.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.beldevel.peerclient.PeerClient;
import com.beldevel.peerclient.PeerClientConfig;
import com.beldevel.storage.Storage;
import com.beldevel.token.TokenManager;
import com.beldevel.tools.Constants;
import com.beldevel.tools.Metrics;
import com.beldevel.tools.NetworkType;
import com.beldevel.tools.Utils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class EBPlayer extends SimpleExoPlayer {

	public static final String USER_AGENT = "StreamVendor Android SDK";
	public static String HTTP_REFERER = "https://www.streamvendor.example";

	private static final String TAG = EBPlayer.class.getSimpleName();

	/**
	 * Held weakly so the player does not keep the context alive, and get() can then return null.
	 */
	private final WeakReference<Context> contextRef;
	private final DefaultTrackSelector trackSelector;
	private final DefaultBandwidthMeter bandwidthMeter;
	private final DataSource.Factory dataSourceFactory;
	private EventLogger eventLogger;

	private final String configUrl;
	private PeerClient peerClient;
	private PeerClientConfig config;
	/**
	 * Guards config, which the caller's thread, the timer thread and the single scheduler's thread
	 * all use.
	 */
	private final Object configLock = new Object();
	/**
	 * Stream URL from initRoom, copied into each new config.
	 */
	private String url;

	private final CompositeDisposable disposables = new CompositeDisposable();

	private String userToken;
	/**
	 * Check internet state every 500ms
	 */
	private Timer checkConnectivityStateTimer;
	/**
	 * Last network type seen; after construction only the timer's checks read and write it.
	 */
	private NetworkType currentNetworkType;

	private EBPlayer(
		Context context,
		TrackSelector trackSelector,
		LoadControl loadControl,
		DefaultBandwidthMeter bandwidthMeter,
		String configUrl,
		SourceType sourceType,
		SimpleCache simpleCache
	) {
		super(
			context,
			new DefaultRenderersFactory(context),
			trackSelector,
			loadControl,
			bandwidthMeter,
			new AnalyticsCollector(Clock.DEFAULT),
			Clock.DEFAULT,
			Util.getLooper()
		);

		this.contextRef = new WeakReference<>(context);

		this.bandwidthMeter = bandwidthMeter;
		this.trackSelector = (DefaultTrackSelector) trackSelector;
		this.configUrl = configUrl;

		// Taken here so the first tick, which runs at once, only compares against it and acts on
		// no change.
		currentNetworkType = Utils.getCurrentNetworkType(context);
		checkConnectivityStateTimer = new Timer("connectivityState");
		// Runs checkConnectivityChange at a fixed rate every Constants.CONNECTIVITY_CHECK_DELAY ms
		// on the timer's own thread.
		checkConnectivityStateTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				checkConnectivityChange();
			}
		}, 0, Constants.CONNECTIVITY_CHECK_DELAY);

		// Needs bandwidthMeter, so it must stay after that field is set.
		dataSourceFactory = createDataSourceFactory(sourceType, simpleCache);

		eventLogger = new EventLogger(this.trackSelector);

		addListener(eventLogger);
		addMetadataOutput(eventLogger);
		setAudioDebugListener(eventLogger);
		setVideoDebugListener(eventLogger);
	}

	/**
	 * Ends the current client first, so clients from this method never overlap. It then builds a
	 * new one from a snapshot of the config, the config URL and the current user token.
	 */
	private void createPeerClient() {
		if(null != peerClient) {
			peerClient.end();
			peerClient = null;
		}
		// Read under the lock, as the timer thread may be replacing the config meanwhile.
		PeerClientConfig config;
		synchronized (configLock) {
			config = this.config;
		}
		peerClient = PeerClient.from(config, configUrl, userToken);
	}

	/**
	 * Acts on a change of network type. A null starting type is just replaced, and a loss ends the
	 * peer client. A return after a loss, or a move between Wi-Fi and mobile, counts a network
	 * change and rebuilds the client, and any other change only records the type.
	 */
	private void checkConnectivityChange() {
		NetworkType connectivityType = Utils.getCurrentNetworkType(contextRef.get());
		if(connectivityType == currentNetworkType) { return; }

		if(null == currentNetworkType) {
			currentNetworkType = connectivityType;
			String msg = "------ init currentNetworkType " + connectivityType.name() + " ------";
			return;
		}

		if(NetworkType.NOT_CONNECTED == connectivityType) {
			String msg = "------ lost connection to " + currentNetworkType.name() + " ------";
			currentNetworkType = connectivityType;
			// The client is ended but kept, and createPeerClient replaces it on reconnect.
			if (null != peerClient) {
				peerClient.end();
			}
			Metrics.getInstance().incrementNF();
			return;
		}

		if(NetworkType.NOT_CONNECTED == currentNetworkType) {
			String msg = "------ reconnect to " + connectivityType.getType() + " after lost internet connection ------";
			currentNetworkType = connectivityType;
			Metrics.getInstance().incrementNF();
			initRoomInternal();
			return;
		}

		// Wi-Fi to mobile, or the reverse, takes this branch, while a change between two mobile
		// types falls through to the end.
		if((currentNetworkType.isWifi() && connectivityType.isMobile())
			|| (currentNetworkType.isMobile() && connectivityType.isWifi())) {
			String msg = "------ switch from " + currentNetworkType.name() + " to " + connectivityType.name() + " ------";
			currentNetworkType = connectivityType;
			Metrics.getInstance().incrementNF();
			initRoomInternal();
			return;
		}

		String msg = "------ switch between mobile network case " + connectivityType.name() + " ------";
		currentNetworkType = connectivityType;
	}

	/**
	 * Create a EBPlayer
	 *
	 * @param context     The application context.
	 * @param configUrl   Optional url config to load
	 * @param sourceType  Input type of stream
	 * @param simpleCache Optional cache for media
	 */
	public static EBPlayer create(
		Context context,
		String configUrl,
		SourceType sourceType,
		SimpleCache simpleCache
	) {
		// Built here because SimpleExoPlayer's constructor needs them before the instance exists.
		DefaultTrackSelector trackSelector =
			new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());
		LoadControl loadControl = createLoadControl(sourceType);
		DefaultBandwidthMeter bandwidthMeter = (new DefaultBandwidthMeter.Builder(context)).build();

		return new EBPlayer(context, trackSelector, loadControl, bandwidthMeter, configUrl, sourceType, simpleCache);
	}

	/**
	 * DASH and low-latency HLS get a plain default factory and never read peer chunks. Every other
	 * type, such as HLS, goes through EBDataSourceFactory, with the bandwidth meter as its
	 * transfer listener.
	 */
	private DataSource.Factory createDataSourceFactory(SourceType sourceType, SimpleCache cache) {
		String userAgent = Util.getUserAgent(contextRef.get(), USER_AGENT);
		switch (sourceType) {
			case DASH:
			case DASH_LOW_LATENCY:
			case HLS_LOW_LATENCY:
				return new DefaultDataSourceFactory(contextRef.get(), userAgent, bandwidthMeter);
		}
		return new EBDataSourceFactory(contextRef.get(), userAgent, cache, bandwidthMeter);
	}

	/**
	 * Low-latency types keep min and max buffer at 10000 ms and start playback with nothing
	 * buffered, at start and after a rebuffer; other types use the defaults.
	 */
	private static LoadControl createLoadControl(SourceType sourceDelay) {
		DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
		if(sourceDelay.isLowLatency()) {
			loadControlBuilder.setBufferDurationsMs(10000, 10000, 0, 0);
		}
		// A trimming allocator with 64 KiB segments.
		return loadControlBuilder.setAllocator(new DefaultAllocator(true, 65536))
			.createDefaultLoadControl();
	}

	/**
	 * HLS_LOW_LATENCY falls to the default case and gets an HLS source. For DASH_LOW_LATENCY a
	 * live delay of 0 overrides the manifest's.
	 */
	private MediaSource createMediaSource(SourceType sourceType, Uri uri) {
		switch (sourceType) {
			case DASH:
				return new DashMediaSource.Factory(dataSourceFactory)
						.createMediaSource(uri);
			case DASH_LOW_LATENCY:
				return new DashMediaSource.Factory(dataSourceFactory)
						.setLivePresentationDelayMs(0, true)
						.createMediaSource(uri);
			case HLS:
			default:
				return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
		}
	}

	private void initRoomInternal() {
		// Builds a new config from the previous one, and the url is reapplied since a reconnect
		// reuses it.
		// Held while the config is replaced, as the timer thread and the main thread both come here
		// and the main thread reads it for a media source.
		synchronized (configLock) {
			config = PeerClientConfig.from(contextRef.get(), config);
			config.setUrl(url);
		}

		// Creation runs on the single scheduler, so repeated calls run one after another in order;
		// an error is only logged.
		disposables.add(Completable.fromAction(this::createPeerClient)
			.subscribeOn(Schedulers.single())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(() -> {}, e -> {
				Log.e(TAG, "initRoomInternal ERROR: " + e.getMessage());
			})
		);
	}

	@SuppressWarnings("unused")
	public MediaSource buildMediaSource(Uri uri, Handler listener, SourceType sourceType, ImaAdsLoader adsLoader, PlayerView adViewProvider) {
		// The listener gets the config as it stands now, which is null until initRoomInternal
		// first runs, so codec and bitrate reach the config only if initRoom comes first.
		MediaSource mediaSource = createMediaSource(sourceType, uri);
		synchronized (configLock) {
			mediaSource.addEventListener(listener, new EBMediaSourceEventListener(this, config));
		}

		// Ads are added only when both the ads loader and the view are given.
		return (null != adsLoader && null != adViewProvider) ? new AdsMediaSource(mediaSource, dataSourceFactory, adsLoader, adViewProvider) : mediaSource;
	}

	@SuppressWarnings("unused")
	public DefaultTrackSelector getTrackSelector() {
		return trackSelector;
	}

	/**
	 * Call to init the room
	 *
	 * @param url Main streaming url
	 */
	@SuppressWarnings("unused")
	public void initRoom(String url, boolean isAudio) {
		String msg = "initRoom " + url;
		// The URL must be stored before initRoomInternal, which copies it into the new config.
		this.url = url;
		Metrics.getInstance().setStreamAudio(isAudio);
		initRoomInternal();
	}

	@Override
	public void release() {
		super.release();

		// Stops scheduling connectivity checks, so no later network change starts a new peer
		// client.
		if(null != checkConnectivityStateTimer) {
			checkConnectivityStateTimer.cancel();
			checkConnectivityStateTimer = null;
		}

		// Peer clients are created one at a time on the single scheduler: the one under way is
		// ended too, and a creation still to come is dropped.
		Schedulers.single().scheduleDirect(() -> {
			disposables.dispose();
			if(null != peerClient) {
				peerClient.end();
			}
			TokenManager tokenManager = TokenManager.instance();
			if (tokenManager != null)
				tokenManager.cancelScheduling();
		});

		eventLogger = null;

		// Empties the static store that every EBDataSource reads chunks from.
		Storage.store.clear();
	}

	/**
	 * Sets the user token
	 *
	 * @param userToken The user token
	 */
	@SuppressWarnings("unused")
	public void setUserToken(String userToken) {
		// Read each time a peer client is created, so it must be set before initRoom for the first
		// client to get it.
		this.userToken = userToken;
		TokenManager tokenManager = TokenManager.instance();
		if(null != tokenManager) {
			tokenManager.setUserToken(userToken);
		}
	}
}
