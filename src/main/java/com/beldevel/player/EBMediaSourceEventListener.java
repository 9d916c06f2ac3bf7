/*
 * Handles the player's media load events. At each load start it copies the track's codec and
 * bitrate into the shared peer config. At each completion it stores the buffer length in Metrics,
 * which EBDataSource reads to choose peer or HTTP delivery, and with updateMetrics on it counts
 * the bytes of .ts and .aac loads as CDN chunks. Errors are logged.
 */
package com.beldevel.player;

import android.util.Log;

import androidx.annotation.Nullable;

import com.beldevel.peerclient.PeerClientConfig;
import com.beldevel.peerclient.Stream;
import com.beldevel.tools.Metrics;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;

public class EBMediaSourceEventListener implements MediaSourceEventListener {

	private static final String TAG = EBMediaSourceEventListener.class.getSimpleName();
	private final ExoPlayer player;
	/**
	 * May be null, and then load starts change nothing.
	 */
	private final PeerClientConfig config;
	/**
	 * Stays false with the two-argument constructor, the one EBPlayer uses, so no CDN byte counts
	 * are kept from that player.
	 */
	private boolean updateMetrics = false;

	public EBMediaSourceEventListener(
		ExoPlayer player,
		PeerClientConfig config
	) {
		this.player = player;
		this.config = config;
	}

	public EBMediaSourceEventListener(
			ExoPlayer player,
			PeerClientConfig config,
			boolean updateMetrics
	) {
		this.player = player;
		this.config = config;
		this.updateMetrics = updateMetrics;
	}

	@Override
	public void onLoadCanceled(
		int windowIndex,
		@Nullable MediaSource.MediaPeriodId mediaPeriodId,
		LoadEventInfo loadEventInfo,
		MediaLoadData mediaLoadData
	) {
		String msg = "onLoadCanceled " + loadEventInfo.dataSpec.uri;
	}

	@Override
	public void onLoadCompleted(
		int windowIndex,
		@Nullable MediaSource.MediaPeriodId mediaPeriodId,
		LoadEventInfo loadEventInfo,
		MediaLoadData mediaLoadData
	) {
		String msg = "onLoadCompleted " + loadEventInfo.dataSpec.uri
			+ " getBufferedPosition " + (player.getBufferedPosition() - player.getCurrentPosition())
			+ "length " + loadEventInfo.bytesLoaded;

		// The buffer length is the buffered position minus the playback position in ms: buffered
		// to 25000 while playing at 12000 stores 13000, which is above the 10000 that EBDataSource
		// needs for peer delivery.
		Metrics.getInstance().setBufferLength(player.getBufferedPosition() - player.getCurrentPosition());
		String url = loadEventInfo.dataSpec.uri.toString();
		// Uses the same extension test as EBDataSource, so only the segment types that can come
		// from peers are counted.
		boolean isMediaSegment =
				url.endsWith(".ts") || url.contains(".ts?") ||
						url.endsWith(".aac") || url.contains(".aac?");
		if (updateMetrics && isMediaSegment) {
			String msg2 = "------ update metrics CDN chunk for: " + url + " ------";
			String msg3 = "------ update metrics CDN chunk length: " + loadEventInfo.bytesLoaded + " ------";
			Metrics.getInstance().increaseChunksFromCDN(loadEventInfo.bytesLoaded);
		}
	}

	@Override
	public void onLoadError(
		int windowIndex,
		@Nullable MediaSource.MediaPeriodId mediaPeriodId,
		LoadEventInfo loadEventInfo,
		MediaLoadData mediaLoadData,
		IOException error,
		boolean wasCanceled
	) {
		Log.e(TAG, "onLoadError " + error.toString());
	}

	@Override
	public void onLoadStarted(
		int windowIndex,
		@Nullable MediaSource.MediaPeriodId mediaPeriodId,
		LoadEventInfo loadEventInfo,
		MediaLoadData mediaLoadData
	) {
		String msg = "onLoadStarted " + loadEventInfo.dataSpec.uri;

		// Loads with no track format leave the config as it is. Each load that has one overwrites
		// codec and bitrate, so the config holds the values of the latest such load.
		if(null != config && null != mediaLoadData.trackFormat) {
			// if no codec, set it to the default one
			config.setCodec(null != mediaLoadData.trackFormat.codecs ? mediaLoadData.trackFormat.codecs : Stream.DEFAULT_CODEC);
			config.setBitrate(mediaLoadData.trackFormat.bitrate);
		}
	}

	@Override
	public void onDownstreamFormatChanged(
		int windowIndex,
		@Nullable MediaSource.MediaPeriodId mediaPeriodId,
		MediaLoadData mediaLoadData
	) {
		// empty
	}

	@Override
	public void onUpstreamDiscarded(
			int windowIndex,
			@Nullable MediaSource.MediaPeriodId mediaPeriodId,
			MediaLoadData mediaLoadData
	) {
		// empty
	}
}
