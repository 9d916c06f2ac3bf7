/*
 * Keeps a bearer-authorized access token fresh and appends it to stream URLs. create builds one
 * shared instance from a Config and a user token and, when the config marks the stream PROTECTED,
 * starts an RxJava interval that re-fetches the token on a fixed period. addTokenTo reads the
 * latest token, fetching it synchronously first if none is held, and joins it to the URL's query.
 * Every fetch result overwrites currentToken, and any failure clears it so the next read fetches
 * again.
 */
package com.beldevel.token;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.beldevel.peerclient.Config;
import com.beldevel.tools.Utils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

@SuppressLint("CheckResult")
public class TokenManager {

    private static final String TAG = TokenManager.class.getSimpleName();

    private static final String AUTH_TOKEN_PREFIX = "Bearer ";
    private static final String AUTH_TOKEN_HEADER = "Authorization";

    private static TokenManager instance;
    private int validityInSeconds;
    /**
     * Written by the fetch paths, including OkHttp callback threads, and read by getToken; empty
     * means no usable token.
     */
    private String currentToken = "";
    private String userToken = "";
    private HttpUrl url;
    private TokenStatus tokenStatus;
    private Disposable tokenTask;

    private TokenManager(Config config, String userToken) {
        tokenStatus = config.tokenStatus;
        url = HttpUrl.parse(config.tokenUrl);
        // One second under the server duration, so a refresh lands before expiry, and never below
        // 10: "60" gives 59, "5" gives 10. A non-numeric duration makes parseInt throw, so no
        // instance is built.
        validityInSeconds = Math.max(10, Integer.parseInt(config.tokenDurationInSeconds) - 1);
        this.userToken = userToken;

        startScheduling();
    }

    private void refreshToken(Long unused) throws Exception {
        fetchToken(false);
    }

    /**
     * Preset token manager, replacing any previous one
     *
     * @param config:    the config for the token calls
     * @param userToken: the user token
     */
    public static void create(Config config, String userToken) {
        // Disposing the old schedule first stops its interval from fetching with the old settings
        // after it is replaced.
        if (instance != null) {
            instance.cancelScheduling();
        }
        instance = new TokenManager(config, userToken);
    }


    private void fetchToken(boolean isSynchronous) {

        String logMsg = "fetchToken sync=" + isSynchronous;

        Request request =
                new Request.Builder()
                        .url(url)
                        .addHeader(AUTH_TOKEN_HEADER, AUTH_TOKEN_PREFIX + userToken)
                        .build();

        Call call = Utils.okHttpClientWithTimeout(30).newCall(request);

        // This branch blocks the caller until the response arrives; try-with-resources closes the
        // response on both outcomes.
        if (isSynchronous) {
            try (Response response = Utils.okHttpClient().newCall(request).execute()) {
                handleTokenResponse(response);
            } catch (IOException e) {
                handleTokenError(e);
            }
        } else {
            // Fetch an authorization token
            call.enqueue(
                    new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            handleTokenError(e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Closing the response releases its connection, whether or not the
                            // body was read.
                            try {
                                handleTokenResponse(response);
                            } finally {
                                response.close();
                            }
                        }
                    });
        }
    }

    // Get the token, block if this is not available yet (this is done only once on start of the
    // streaming)
    private String getToken() {

        // Only a protected stream with no token fetches here; for OPEN the token stays empty, so
        // addTokenTo returns URLs unchanged.
        if (tokenStatus == TokenStatus.PROTECTED && TextUtils.isEmpty(currentToken)) {
            // fetch immediatly the token synchronously on first call
            fetchToken(true);
        }

        return currentToken;
    }

    private void handleTokenError(IOException e) {
        Log.e(TAG, "handleTokenError: " + e.getMessage());
        // Clearing makes the next getToken fetch synchronously instead of reusing a stale token.
        currentToken = "";
    }

    private void handleTokenResponse(Response response) throws IOException {

        String logMsg =
                "handleTokenResponse " + (response.isSuccessful() ? "SUCCESS" : "FAILURE");

        // The whole response body becomes the token; a non-2xx status empties it just as an I/O
        // error does.
        currentToken = response.isSuccessful() ? response.body().string() : "";
    }

    public static TokenManager instance() {
        return instance;
    }


    private void startScheduling() {

        if (tokenStatus != TokenStatus.PROTECTED) {
            Log.i(TAG, "No token protection");
            return;
        }

        // Initial delay 0 fetches at once, then every validityInSeconds; ticks arriving while the
        // main-thread consumer is busy are dropped. refreshToken only enqueues the call, so no
        // network I/O runs on the main thread. An error ends the subscription.
        tokenTask = Flowable.interval(0L, validityInSeconds, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::refreshToken,
                        error -> Log.e(TAG, "Error fetching token: " + error.getMessage()));
    }

    public String addTokenTo(String url) {
        String token = getToken();
        String fixed = "";

        if (token.startsWith("?")) {
            fixed = token.substring(1);
        } else {
            fixed = token;
        }

        // True when the URL already carries a query, which picks '&' over '?' as the joiner.
        boolean hasTokenInUrl = url.contains("?");

        url =
                url
                        + (TextUtils.isEmpty(token)
                        ? ""
                        : ((hasTokenInUrl ? "&" : "?") + fixed));

        return url;
    }


    public void cancelScheduling() {
        // Null when the stream is OPEN, since no schedule was started.
        if (tokenTask != null) tokenTask.dispose();
    }

    public void setUserToken(String userToken) {
        // Takes effect on the next request built; a call already sent keeps its old Authorization
        // header.
        this.userToken = userToken;
    }
}
