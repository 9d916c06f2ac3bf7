/*
 * Tests the Youtube and Dailymotion API clients against a MockWebServer. Before each test both
 * static baseUrl fields are pointed at the server. Each test queues one canned JSON body, calls
 * getPlaylistItemsForTv and blocks for the first emission. It then checks the parsed items and the
 * URL that was requested.
 */
package com.belsavia.tveverywhere.core.api;

import static org.junit.Assert.*;

import com.belsavia.tveverywhere.core.data.DailymotionPlaylistItem;
import com.belsavia.tveverywhere.core.data.YoutubePlaylistItem;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RemoteApiTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start();
        // Both clients share one server. Each test queues only the response its own client reads.
        Youtube.baseUrl = Dailymotion.baseUrl = server.url("/").toString();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void youtubePlaylistGivesItsVideos() throws Exception {
        // One snippet item with two thumbnails. The asserts expect id from resourceId.videoId and
        // picture from the "high" thumbnail rather than "default".
        server.enqueue(new MockResponse().setBody("{\"nextPageToken\":\"n\",\"items\":[{\"snippet\":{"
                + "\"title\":\"T1\",\"description\":\"D1\",\"resourceId\":{\"videoId\":\"v1\"},\"thumbnails\":{"
                + "\"default\":{\"url\":\"d.jpg\"},\"high\":{\"url\":\"h.jpg\"}}}}]}"));
        List<YoutubePlaylistItem> items = Youtube.getApi().getPlaylistItemsForTv("PL1").blockingFirst().items;
        assertEquals(1, items.size());
        assertEquals("v1", items.get(0).id);
        assertEquals("T1", items.get(0).title);
        assertEquals("h.jpg", items.get(0).picture);
        // The single recorded request shows the playlist id goes into the playlistId query
        // parameter of /playlistItems.
        RecordedRequest request = server.takeRequest();
        assertEquals("/playlistItems", request.getRequestUrl().encodedPath());
        assertEquals("PL1", request.getRequestUrl().queryParameter("playlistId"));
    }

    @Test
    public void dailymotionPlaylistGivesItsVideos() throws Exception {
        // One list entry. Its thumbnail_720_url is expected to become the item's picture.
        server.enqueue(new MockResponse().setBody("{\"page\":1,\"has_more\":false,\"list\":[{\"id\":\"x1\","
                + "\"title\":\"T1\",\"description\":\"D1\",\"thumbnail_720_url\":\"p.jpg\"}]}"));
        List<DailymotionPlaylistItem> items = Dailymotion.getApi().getPlaylistItemsForTv("x9").blockingFirst().items;
        assertEquals(1, items.size());
        assertEquals("x1", items.get(0).id);
        assertEquals("p.jpg", items.get(0).picture);
        // Unlike the Youtube call, the Dailymotion playlist id is part of the path.
        assertEquals("/playlist/x9/videos", server.takeRequest().getRequestUrl().encodedPath());
    }
}
