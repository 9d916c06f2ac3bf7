/*
 * Added as an interceptor on PeerClient's OkHttp client, it forwards each request through the
 * chain unchanged and returns the chain's response as it is.
 */
package com.beldevel.peerclient;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingNetworkInterceptor implements Interceptor {


    private final String tag;

    public LoggingNetworkInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The request is read before proceed() runs, and any IOException from proceed() reaches
        // the caller.
        return logResponse(chain, logRequest(chain));
    }


    private Request logRequest(Chain chain) {
        Request request = chain.request();
        return request;
    }

    private Response logResponse(Chain chain, Request request) throws IOException {
        Response response = chain.proceed(request);
        return response;
    }
}
