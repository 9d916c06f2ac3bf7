/*
 * Tests TokenManager against a MockWebServer that plays the token endpoint. Each test uses create
 * to build a Config pointing at the server and passes it to TokenManager.create. It then reads the
 * shared manager from TokenManager.instance() and checks what addTokenTo appends to URLs and how
 * many requests reached the server. tearDown stops the manager's scheduled refreshes before
 * shutting the server down, so the singleton does not keep refreshing after its test.
 */
package com.beldevel.token;

import static org.junit.Assert.assertEquals;

import com.beldevel.peerclient.Config;
import com.beldevel.tools.Utils;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        TokenManager.instance().cancelScheduling();
        server.shutdown();
    }

    /**
     * Every test uses user "user1", which the protected test expects as the bearer value, and a
     * duration given as the string "60".
     */
    private void create(TokenStatus status) {
        Config config = new Config();
        config.tokenStatus = status;
        config.tokenUrl = server.url("/token").toString();
        config.tokenDurationInSeconds = "60";
        TokenManager.create(config, "user1");
    }

    @Test
    public void protectedConfigFetchesWithUserTokenAndJoinsIt() throws Exception {
        // The body starts with '?', and the asserts below show it merged without doubling:
        // "a.m3u8" becomes "a.m3u8?k=1" and "a.m3u8?x=2" becomes "a.m3u8?x=2&k=1".
        server.enqueue(new MockResponse().setBody("?k=1"));
        create(TokenStatus.PROTECTED);
        TokenManager manager = TokenManager.instance();

        assertEquals("http://cdn/a.m3u8?k=1", manager.addTokenTo("http://cdn/a.m3u8"));
        assertEquals("http://cdn/a.m3u8?x=2&k=1", manager.addTokenTo("http://cdn/a.m3u8?x=2"));
        assertEquals("Bearer user1",
                server.takeRequest(5, TimeUnit.SECONDS).getHeader("Authorization"));
        // Both addTokenTo calls share one fetched token rather than fetching one each.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void errorResponseOfRefreshClearsToken() throws Exception {
        // Responses are served in queue order: the first fetch, the refresh that fails with 500,
        // then the fetch after it. The body "k=bad" must never show up in a URL.
        server.enqueue(new MockResponse().setBody("k=1"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("k=bad"));
        server.enqueue(new MockResponse().setBody("k=2"));
        create(TokenStatus.PROTECTED);
        TokenManager manager = TokenManager.instance();
        assertEquals("v?k=1", manager.addTokenTo("v"));

        // The scheduled refresh (first tick at once, on the main thread) gets the 500.
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for the second request to arrive and for OkHttp's dispatcher to finish
        // it. It idles the main looper so the scheduled tick can run.
        while ((server.getRequestCount() < 2
                || Utils.okHttpClient().dispatcher().runningCallsCount() > 0)
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        // The 500 left no token, so this call fetches again and gets the third body.
        assertEquals("v?k=2", manager.addTokenTo("v"));
        // Three requests show that "k=2" came from a new fetch.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void openConfigLeavesUrlsAlone() {
        create(TokenStatus.OPEN);
        // Lets any work posted on the main looper run, so the zero request count below covers it.
        ShadowLooper.idleMainLooper();

        assertEquals("v?x=1", TokenManager.instance().addTokenTo("v?x=1"));
        assertEquals(0, server.getRequestCount());
    }
}
