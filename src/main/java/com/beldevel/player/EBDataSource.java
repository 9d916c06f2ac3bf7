/*
 * Supplies the player's bytes for one load at a time, taking each media segment either from the
 * shared peer chunk store or over HTTP. open classifies the URI through updateUri. A .ts or .aac
 * segment is read from the store only when the stored buffer length is above 10000 ms and the peer
 * manager has started: the manager is asked to fetch it, a single-thread worker waits for the
 * chunk, and read copies from the chunk's byte array. Any other load opens the wrapped default
 * source, with a token added for the main manifest, and read and close follow the path that open
 * chose.
 */
package com.beldevel.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.beldevel.rtcConnection.PeerConnectionsManager;
import com.beldevel.storage.Chunk;
import com.beldevel.storage.Storage;
import com.beldevel.token.TokenManager;
import com.beldevel.tools.Constants;
import com.beldevel.tools.Metrics;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class EBDataSource implements DataSource {

	/**
	 * Polls the shared store every 100 ms for the query-stripped URL, blocking openChunk in
	 * future.get; with a timeout of 300 the delay goes 100, 200, 300, 400 and the task returns
	 * after the fourth sleep.
	 */
	public class WaitForChunk implements Callable<Boolean> {
		private WaitForChunk() {}

		@Override
		public Boolean call() throws Exception {
			long delay = 0;
			// Reads the outer instance's urlSmall, which open sets before this task is submitted.
			while (null == Storage.store.get(urlSmall)) {
				Thread.sleep(100);
				delay += 100;
				if(Constants.FETCH_TIMEOUT < delay) { // give up waiting; openChunk then reports the missing chunk
					return true;
				}
			};
			return true;
		}
	}

	private static final String TAG = EBDataSource.class.getSimpleName();
	private final DefaultDataSource httpDataSource;
	/**
	 * Bytes of the current peer chunk; readPosition is the next index to copy and bytesRemaining
	 * the part of the requested range still unread.
	 */
	private byte[] data;
  	private int readPosition;
  	private int bytesRemaining;
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	private String url;
	/**
	 * URL without its query string, used as the chunk store key and compared with the stream's
	 * main URL.
	 */
	private String urlSmall;
	/**
	 * Set in updateUri for each open and then fixed for that load; read and close branch on it.
	 */
	private boolean readAsV2V;
	private boolean isMainManifest;
	private Uri uri;

	/**
	 * Wraps the given HTTP factory, or a default one that allows cross-protocol redirects, in a
	 * DefaultDataSource, which also serves non-HTTP URIs.
	 */
	public EBDataSource(
		Context context,
		String userAgent,
		@Nullable HttpDataSource.Factory httpDataSourceFactory
	) {
		httpDataSourceFactory =
			httpDataSourceFactory != null
				? httpDataSourceFactory
				: new DefaultHttpDataSourceFactory(userAgent, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
		this.httpDataSource = new DefaultDataSourceFactory(context, httpDataSourceFactory).createDataSource();
	}

	/**
	 * Returns the byte count of the requested range within the chunk, or throws IOException when
	 * the chunk is absent or the range does not fit.
	 */
	private long openChunk(DataSpec dataSpec) throws IOException {
		String msg = "openChunk " + url;
		// The fetch is requested before the wait so the chunk can arrive while the worker polls.
		PeerConnectionsManager.peerConnectionsManager().fetch(url);

		try {
			String msg2 = "Waiting for chunk..." + url;
			// close() ends the worker, so a later open on this instance starts a new one.
			if (executorService.isShutdown()) {
				executorService = Executors.newSingleThreadExecutor();
			}
			Future<Boolean> future = executorService.submit(new WaitForChunk());
			future.get();
		} catch (InterruptedException | ExecutionException e) {
			String message = (null == e.getMessage()) ? e.toString() : e.getMessage();
			Log.e(TAG, message);
			// Keeps the cancellation for the loader, which then gets the missing chunk's error.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		}

		// The store is read again here, and a null means the wait timed out or was interrupted.
		Chunk chunk = Storage.store.get(urlSmall);
		if(null == chunk) {
			String errmsg = "chunk not available " + url;
			Log.e(TAG, errmsg);
			data = null;
			throw new IOException(errmsg);
		}
		data = chunk.getContent();
		// A chunk is one in-memory array, so the position is narrowed to int.
		readPosition = (int) dataSpec.position;

		// A chunk present but without content makes open return C.RESULT_END_OF_INPUT instead of a
		// length.
		if(null == data) {
			return C.RESULT_END_OF_INPUT;
		}

		// With an unset length the range runs to the chunk's end: a 1000-byte chunk opened at
		// position 200 gives 800. A set length is used as given.
		int length =
			(int) ((dataSpec.length == C.LENGTH_UNSET) ?
				(data.length - dataSpec.position) :
				dataSpec.length);
		bytesRemaining = length;

		// Only a non-empty range that ends inside the chunk is accepted: position 200 with length
		// 900 on 1000 bytes fails, and so does position 1000 with an unset length, which gives
		// zero bytes.
		if(0 < bytesRemaining && readPosition + bytesRemaining <= data.length) {
			return length;
		}

		throw new IOException(
			"Unsatisfiable range: ["
				+ readPosition
				+ ", "
				+ dataSpec.length
				+ "], length: "
				+ data.length);
	}

	private void updateUri(Uri uri) {
		this.uri = uri;
		url = uri.toString();
		// For example a/seg1.ts?t=5 becomes a/seg1.ts, and a URL with no '?' is kept whole.
		urlSmall = url.split("\\?")[0];
		isMainManifest = TextUtils.equals(PeerConnectionsManager.peerConnectionsManager().getStreamMainUrl(), urlSmall);
		// Matches .ts or .aac at the end of the URL or just before its query, so every other URL,
		// manifests included, is read over HTTP.
		boolean isMediaSegment =
				url.endsWith(".ts") || url.contains(".ts?") ||
						url.endsWith(".aac") || url.contains(".aac?");
		// This is the value last stored by EBMediaSourceEventListener.onLoadCompleted, so the
		// choice reflects the buffer after the previous load.
		boolean minBuffer10s = Metrics.getInstance().getBufferLength() > 10000;
		// Peer delivery is used only when the buffer is above 10000 ms, which leaves time to fall
		// back if the peer path is slow.
		// Until the peer client has started peer delivery, segments come over HTTP.
		readAsV2V = isMediaSegment && minBuffer10s && PeerConnectionsManager.peerConnectionsManager().isStarted();
	}

	/**
	 * The listener is attached only to the HTTP path, so bytes copied from peer chunks are not
	 * reported to it.
	 */
	@Override
	public void addTransferListener(TransferListener transferListener) {
		httpDataSource.addTransferListener(transferListener);
	}

	@Override
	public void close() throws IOException {
		// Ends the chunk wait's worker, and a wait still polling after a cancelled open.
		executorService.shutdownNow();
		// Only an HTTP open leaves the inner source open. A peer open just drops its URI, so
		// getUri then returns the inner source's URI or null.
		if (readAsV2V) {
			String msg = "close chunk from streamvendor " + url;
			uri = null;
		} else {
			String msg = "close url " + url;
			httpDataSource.close();
		}
	}

	@Override
	public Map<String, List<String>> getResponseHeaders() {
		return null == httpDataSource ? Collections.<String, List<String>>emptyMap() : httpDataSource.getResponseHeaders();
	}

	@Nullable
	@Override
	public Uri getUri() {
		// After an HTTP open this is the tokenised URI from the inner source. Otherwise it falls
		// back to the URI of the last peer open.
		return null != httpDataSource && null != httpDataSource.getUri() ? httpDataSource.getUri() : uri;
	}

	@Override
	public long open(DataSpec dataSpec) throws IOException {
		updateUri(dataSpec.uri);
		if (readAsV2V) {
			return openChunk(dataSpec);
		}

		TokenManager tokenManager = TokenManager.instance();
		// Only the main manifest gets a token, added to the query-stripped URL, so its own query
		// is dropped. Other URLs keep their query and get no token.
		String originalUrl =
			null != tokenManager && isMainManifest
				? tokenManager.addTokenTo(urlSmall)
				: url;

		String msg = "open url " + originalUrl;
		// The new DataSpec keeps the caller's position and length, so a range is read rather than
		// the whole resource.
		dataSpec = new DataSpec(Uri.parse(originalUrl), dataSpec.position, dataSpec.length);
		// Runs again so url and uri name the URL that is actually opened.
		updateUri(dataSpec.uri);
		// The source chosen above stays, whatever the buffer length has become since.
		readAsV2V = false;
		return httpDataSource.open(dataSpec);
	}

	@Override
	public int read(byte[] buffer, int offset, int readLength) throws IOException {
		if(!readAsV2V) {
			return httpDataSource.read(buffer, offset, readLength);
		}

    	// A zero-length request returns 0 before the end check, as the DataSource contract
    	// requires.
    	if(0 == readLength) { return 0; }

    	if(0 == bytesRemaining) { return C.RESULT_END_OF_INPUT; }

		// With 800 bytes left and a request for 4096, 800 are copied and the next call returns end
		// of input.
		readLength = Math.min(readLength, bytesRemaining);

		System.arraycopy(data, readPosition, buffer, offset, readLength);
		readPosition += readLength;
		bytesRemaining -= readLength;

		return readLength;
	}
}
