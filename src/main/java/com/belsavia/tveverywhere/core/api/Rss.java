package com.belsavia.tveverywhere.core.api;

import io.reactivex.Single;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * RSS 2.0 feeds, read by the RSS converter (n.a.a).
 */
public final class Rss {

    /**
     * Base URL that relative feed URLs resolve against; the sections' feed URLs are absolute, so
     * this is only Retrofit's required base.
     */
    public static String baseUrl = "https://example.com/";

    private static Api api;
    private static String apiBaseUrl;

    public interface Api {
        @GET
        Single<n.a.a.b> getFeed(@Url String url);
    }

    /** The service, built once for the current base URL. */
    public static synchronized Api getApi() {
        // A change to baseUrl gives a new service on the next call; services taken earlier keep
        // the old URL.
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(n.a.a.a.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Api.class);
            apiBaseUrl = baseUrl;
        }
        return api;
    }

    private Rss() {
    }
}
