/*
 * Builds one EBDataSource per load from the stored context, user agent, optional HTTP factory and
 * transfer listener, and wraps it in a CacheDataSource over the given cache when a cache is
 * supplied.
 */
package com.beldevel.player;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

public final class EBDataSourceFactory implements DataSource.Factory {

	/**
	 * Stays null with the four-argument constructor, and each EBDataSource then builds its own
	 * default HTTP factory.
	 */
	private HttpDataSource.Factory httpDataSourceFactory;
	private final TransferListener listener;
	private final Context context;
	private final String userAgent;
	private final SimpleCache cache;

	public EBDataSourceFactory(
		Context context,
		String userAgent,
		SimpleCache cache,
		TransferListener listener
	) {
		this.userAgent = userAgent;
		this.context = context;
		this.cache = cache;
		this.listener = listener;
	}

	@Override
	public DataSource createDataSource() {
		DataSource source = new EBDataSource(context, userAgent, httpDataSourceFactory);
		// Each new source gets the listener, which in EBDataSource hears only HTTP transfers.
		source.addTransferListener(listener);

		// With no cache the peer-or-HTTP source is returned as is; otherwise the cache is read
		// first and the source fills its misses.
		return null == cache ? source : new CacheDataSource(cache, source);
	}

	/**
	 * @param context A context.
	 * @param userAgent The User-Agent string that should be used.
	 * @param cache A cache to use when loading media.
	 */
	public EBDataSourceFactory(
		Context context,
		String userAgent,
		SimpleCache cache,
		TransferListener listener,
		HttpDataSource.Factory httpDataSourceFactory
	) {
		this.userAgent = userAgent;
		this.context = context;
		this.cache = cache;
		this.listener = listener;
		this.httpDataSourceFactory = httpDataSourceFactory;
	}
}
