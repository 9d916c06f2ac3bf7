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
        Youtube.baseUrl = Dailymotion.baseUrl = Rss.baseUrl = server.url("/").toString();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void youtubePlaylistGivesItsVideos() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"nextPageToken\":\"n\",\"items\":[{\"snippet\":{"
                + "\"title\":\"T1\",\"description\":\"D1\",\"resourceId\":{\"videoId\":\"v1\"},\"thumbnails\":{"
                + "\"default\":{\"url\":\"d.jpg\"},\"high\":{\"url\":\"h.jpg\"}}}}]}"));
        List<YoutubePlaylistItem> items = Youtube.getApi().getPlaylistItemsForTv("PL1").blockingFirst().items;
        assertEquals(1, items.size());
        assertEquals("v1", items.get(0).id);
        assertEquals("T1", items.get(0).title);
        assertEquals("h.jpg", items.get(0).picture);
        RecordedRequest request = server.takeRequest();
        assertEquals("/playlistItems", request.getRequestUrl().encodedPath());
        assertEquals("PL1", request.getRequestUrl().queryParameter("playlistId"));
    }

    @Test
    public void dailymotionPlaylistGivesItsVideos() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"page\":1,\"has_more\":false,\"list\":[{\"id\":\"x1\","
                + "\"title\":\"T1\",\"description\":\"D1\",\"thumbnail_720_url\":\"p.jpg\"}]}"));
        List<DailymotionPlaylistItem> items = Dailymotion.getApi().getPlaylistItemsForTv("x9").blockingFirst().items;
        assertEquals(1, items.size());
        assertEquals("x1", items.get(0).id);
        assertEquals("p.jpg", items.get(0).picture);
        assertEquals("/playlist/x9/videos", server.takeRequest().getRequestUrl().encodedPath());
    }

    @Test
    public void rssFeedGivesItsArticles() {
        server.enqueue(new MockResponse().setBody("<?xml version=\"1.0\"?><rss version=\"2.0\" "
                + "xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>F</title>"
                + "<item><title>A1</title><link>https://n.example.com/1</link>"
                + "<enclosure url=\"https://n.example.com/1.jpg\" type=\"image/jpeg\"/></item>"
                + "<item><title>A2</title><link>https://n.example.com/2</link>"
                + "<media:thumbnail url=\"https://n.example.com/2.jpg\"/></item>"
                + "<item><title>A3</title><link>https://n.example.com/3</link></item></channel></rss>"));
        List<n.a.a.c> articles = Rss.getApi().getFeed(server.url("/feed.xml").toString()).blockingGet().a();
        assertEquals(3, articles.size());
        assertEquals("A1", articles.get(0).c());
        assertEquals("https://n.example.com/1", articles.get(0).b());
        assertEquals("https://n.example.com/1.jpg", articles.get(0).a());
        assertEquals("https://n.example.com/2.jpg", articles.get(1).a());
        assertNull(articles.get(2).a());
    }

}
