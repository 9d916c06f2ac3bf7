/*
 * Network interceptor that passes each request down the OkHttp chain unchanged and returns the
 * response as received. Along the way it composes text about the request's method, URL and
 * headers, and about the response's status, cache or network origin, headers and round-trip time.
 */
package com.beldevel.tools;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingNetworkInterceptor implements Interceptor {
    private final String tag;

    public LoggingNetworkInterceptor(String tag) {
        this.tag = tag;
    }

    private Request logRequest(Chain chain) {
        Request request = chain.request();
        String logMsg;

        logMsg = "Request: [" + request.method() + "] " + request.url();
        logMsg = "Request headers: " + request.headers().toString();

        return request;
    }

    private Response logResponse(Chain chain, Request request) throws IOException {
        Response response = chain.proceed(request);
        boolean fromCache = response.cacheResponse() != null;
        boolean fromNetwork = response.networkResponse() != null;
        // Sent and received stamps are in milliseconds, so sending at 1,000 and receiving at 1,250
        // gives 0.25 seconds.
        float elapsed =
                (response.receivedResponseAtMillis() - response.sentRequestAtMillis()) / 1000f;
        String logMsg;

        logMsg =
                "Response: [" + response.code() + "]" + " fromCache: " + fromCache +
                ", useNetwork: " +
                fromNetwork;
        logMsg = "Response headers: " + response.headers().toString();
        logMsg = "Response duration: " + elapsed;
        return response;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The request is read before proceeding, so the chain sees exactly the incoming request.
        return logResponse(chain, logRequest(chain));
    }
}
