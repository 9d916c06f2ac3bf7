package com.belsavia.tveverywhere.core.api;

import com.belsavia.tveverywhere.core.data.DailymotionResponse;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The Dailymotion API: the videos of a playlist.
 */
public final class Dailymotion {

    /** The service's base URL; runs and tests may point it elsewhere before getApi(). */
    public static String baseUrl = "https://api.dailymotion.com/";

    private static Api api;
    private static String apiBaseUrl;

    public interface Api {
        /**
         * limit=100 caps the page size; fields asks only for the attributes that
         * DailymotionPlaylistItem maps.
         */
        @GET("playlist/{playlist}/videos?fields=id,title,description,thumbnail_720_url&limit=100")
        Observable<DailymotionResponse> getPlaylistItemsForTv(@Path("playlist") String playlist);
    }

    /** The service, built once for the current base URL. */
    public static synchronized Api getApi() {
        // Rebuilt when baseUrl has changed since the last build; Api objects taken earlier keep
        // the old URL.
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Api.class);
            apiBaseUrl = baseUrl;
        }
        return api;
    }

    private Dailymotion() {
    }
}
