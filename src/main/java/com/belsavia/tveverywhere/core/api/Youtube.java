/*
 * A Retrofit service for a YouTube playlist's videos. getApi builds the service once and caches it
 * with the base URL it was built for, rebuilding when baseUrl changes. An interceptor appends the
 * API key to every request, and Gson parses playlist items with a custom adapter.
 */
package com.belsavia.tveverywhere.core.api;

import com.belsavia.tveverywhere.core.data.YoutubePlaylistItem;
import com.belsavia.tveverywhere.core.data.YoutubeResponse;
import com.belsavia.tveverywhere.core.data.adapters.YoutubePlaylistItemAdapter;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The YouTube Data API: the videos of a playlist.
 */
public final class Youtube {

    /** The service's base URL; runs and tests may point it elsewhere before getApi(). */
    public static String baseUrl = "https://www.googleapis.com/youtube/v3/";
    /** The API key added to each request. */
    public static String apiKey = "";

    /**
     * Cached together with apiBaseUrl. The comparison of the two in getApi decides whether to
     * rebuild.
     */
    private static Api api;
    private static String apiBaseUrl;

    public interface Api {
        /**
         * Each call asks for one page of at most 50 items. The interface has no page-token
         * parameter.
         */
        @GET("playlistItems?part=snippet&maxResults=50")
        Observable<YoutubeResponse> getPlaylistItemsForTv(@Query("playlistId") String playlist);
    }

    /** The service, built once for the current base URL. */
    public static synchronized Api getApi() {
        // A baseUrl changed since the last build forces a rebuild. Changing apiKey does not.
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            // The interceptor reads apiKey on each request, so a new key takes effect without
            // rebuilding. It appends the key as the "key" query parameter.
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .url(chain.request().url().newBuilder().addQueryParameter("key", apiKey).build())
                            .build())).build())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .registerTypeAdapter(YoutubePlaylistItem.class, new YoutubePlaylistItemAdapter())
                            .create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Api.class);
            apiBaseUrl = baseUrl;
        }
        return api;
    }

    private Youtube() {
    }
}
