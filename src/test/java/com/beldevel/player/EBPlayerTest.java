/*
 * Plays HLS through PlayerWrapper and reads through EBDataSourceFactory's data source under
 * Robolectric, against a MockWebServer with a master playlist, media playlists, segments, a config
 * and a token server. The tests check track listing and playback state in an Arabic locale, that a
 * release during peer client creation stops its token refresh, serving stored chunks by byte range
 * once 10 s are buffered, which requests get the token, range reads from a file and TrackDetails
 * equality. Metrics is static and RxJava scheduler hooks are global, so setUp and tearDown reset
 * them.
 */
package com.beldevel.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.beldevel.peerclient.PeerClient;
import com.beldevel.peerclient.PeerClientConfig;
import com.beldevel.player.wrapper.DefaultPlayerListener;
import com.beldevel.player.wrapper.PlayerWrapper;
import com.beldevel.player.wrapper.TrackDetails;
import com.beldevel.player.wrapper.TrackType;
import com.beldevel.storage.Chunk;
import com.beldevel.storage.Storage;
import com.beldevel.token.TokenManager;
import com.beldevel.tools.Metrics;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.Completable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class EBPlayerTest {
    /**
     * Two audio renditions, English marked default and French, and two video variants, 640x360 and
     * 1280x720, sharing that audio group.
     */
    private static final String MASTER = "#EXTM3U\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=YES,URI=\"en.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"French\",LANGUAGE=\"fr\",URI=\"fr.m3u8\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,AUDIO=\"a\"\nlow/index.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720,AUDIO=\"a\"\nhigh/index.m3u8\n";
    // 20 s in all: past 10 s buffered, the later segments go to peer delivery once it has started
    private static final String MEDIA = "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\nseg0.ts\n#EXTINF:4.0,\nseg1.ts\n"
            + "#EXTINF:4.0,\nseg2.ts\n#EXTINF:4.0,\nseg3.ts\n#EXTINF:4.0,\nseg4.ts\n#EXT-X-ENDLIST\n";

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Full paths with query of every request, for asserting which URLs were fetched.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private PlayerWrapper player;
    /**
     * Served by no branch below, so unless a test sets /config the player's config request gets a
     * 404.
     */
    private String configPath = "/none";

    @Before
    public void setUp() throws IOException {
        // Buffer length is static in Metrics; an earlier test could leave it over 10 s and switch
        // data sources to peer delivery.
        Metrics.getInstance().setBufferLength(0);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(path);
                // Queries are dropped only for matching; paths keeps them.
                path = path.split("\\?")[0];
                MockResponse response = new MockResponse();
                if (path.equals("/config")) {
                    // Turns the token on with a 60 s duration and v2v off.
                    return response.setBody("{\"token\":\"on\",\"token_server_url\":\"" + url("/tok")
                            + "\",\"token_duration\":\"60\",\"v2v\":\"off\",\"turn_servers\":[]}");
                }
                if (path.equals("/tok")) {
                    // The token is a query string; mainManifestGetsTheTokenAndSegmentsDoNot shows
                    // it replaces the main manifest's own query.
                    return response.setBody("?tok=1");
                }
                if (path.equals("/main.m3u8")) {
                    return response.setBody(MASTER);
                }
                if (path.endsWith("/index.m3u8")) {
                    return response.setBody(MEDIA);
                }
                if (path.endsWith(".ts")) {
                    return response.setBody(new Buffer().write(new byte[1000]));
                }
                return response.setResponseCode(404);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws IOException {
        if (player != null) {
            player.release();
        }
        server.shutdown();
        // Undoes the computation scheduler hook set in
        // peerClientStillBeingCreatedAtReleaseIsEndedToo.
        RxJavaPlugins.reset();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    private PlayerWrapper start(String path) {
        player = PlayerWrapper.Builder.playerWrapper(context)
                .withConfigUrl(url(configPath))
                .withStreamUrl(url(path))
                .withType(SourceType.HLS)
                .asAudio(false)
                .playWhenReady(true)
                .startOn(new PlayerView(context, null), -1L);
        return player;
    }

    private PeerClient peerClient() {
        PeerClientConfig config = PeerClientConfig.from(context, null);
        config.setUrl(url("/main.m3u8"));
        return PeerClient.from(config, url("/config"), "user");
    }

    /**
     * Idles the main looper each pass so callbacks posted there run under Robolectric, and fails
     * after 15 s.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private List<String> titles(TrackType type) {
        List<String> titles = new ArrayList<>();
        for (TrackDetails details : player.getTracksFor(context, type)) {
            titles.add(details.title);
        }
        return titles;
    }

    @Test
    public void playsHlsToReadyAndListsItsTracks() throws Exception {
        Locale.setDefault(new Locale("ar")); // numbers in Arabic-Indic digits
        Metrics.close();
        start("/main.m3u8");
        List<ExoPlaybackException> errors = new CopyOnWriteArrayList<>();
        player.addListener(new DefaultPlayerListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                errors.add(error);
            }
        });
        // The buffer length reaches the SDK whatever the locale's digits.
        await(() -> player.player().getPlaybackState() == Player.STATE_READY && paths.contains("/low/seg4.ts")
                && Metrics.getInstance().getBufferLength() > 10000);

        // Video titles come from the variants' heights, 360 and 720.
        assertEquals(List.of("360p", "720p"), titles(TrackType.VIDEO));
        assertEquals(List.of("English", "French"), titles(TrackType.AUDIO));
        // English is listed first and carries DEFAULT=YES.
        assertTrue(player.getTracksFor(context, TrackType.AUDIO).get(0).isDefault);
        assertTrue(titles(TrackType.SUBTITLES).isEmpty());
        assertFalse(player.isLiveStream());
        // 5 x 4 s = 20000 ms.
        assertEquals(20000, player.getDuration(false), 0);
        assertTrue(player.isPlaying());
        assertEquals(List.of(), errors);
    }

    @Test
    public void peerClientStillBeingCreatedAtReleaseIsEndedToo() throws Exception {
        // Timers on the computation scheduler run only when the test advances it.
        TestScheduler timers = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> timers);
        configPath = "/config";
        // Released straight after start, while the peer client is still loading its config and
        // token.
        start("/main.m3u8").release();
        player = null;
        await(() -> paths.contains("/tok"));
        // The release's work on the peer client comes after the creation under way.
        Completable.complete().subscribeOn(Schedulers.single()).blockingAwait();
        // Advancing 60 s, the token duration, would fire a token refresh that was still scheduled;
        // the /tok count must not change.
        int tokens = Collections.frequency(paths, "/tok");
        timers.advanceTimeBy(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertEquals(tokens, Collections.frequency(paths, "/tok"));
    }

    @Test
    public void storedChunkServedOverTenSecondsBufferedAndRangePastEndRejected() throws Exception {
        PeerClient client = peerClient();
        byte[] content = new byte[1000];
        content[200] = 7;
        // Stored under a URL without query, while the request below has ?t=1.
        Storage.addChunkToStorage("http://cdn.test/a/seg1.ts", new Chunk(content));
        // Over 10 s buffered, so the data source serves the stored chunk.
        Metrics.getInstance().setBufferLength(12000);
        DataSource source = new EBDataSourceFactory(context, "ua", null, null).createDataSource();
        Uri uri = Uri.parse("http://cdn.test/a/seg1.ts?t=1");

        // Opening at 200 with no length gives 1000 - 200 = 800 bytes, the first being
        // content[200], 7.
        assertEquals(800, source.open(new DataSpec(uri, 200, C.LENGTH_UNSET)));
        byte[] buffer = new byte[1000];
        assertEquals(800, source.read(buffer, 0, 1000));
        assertEquals(7, buffer[0]);
        assertEquals(C.RESULT_END_OF_INPUT, source.read(buffer, 0, 1000));
        source.close();

        try {
            // 900 + 200 ends past the 1000 stored bytes.
            source.open(new DataSpec(uri, 900, 200));
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().startsWith("Unsatisfiable range"));
        }
        // Ends the client and token timers so none run into later tests.
        client.end();
        TokenManager.instance().cancelScheduling();
    }

    @Test
    public void mainManifestGetsTheTokenAndSegmentsDoNot() throws Exception {
        PeerClient client = peerClient();
        DataSource source = new EBDataSourceFactory(context, "ua", null, null).createDataSource();
        // Clears what the client's own start fetched, leaving only the source's requests and any
        // token fetch.
        paths.clear();
        for (String path : new String[] {"/main.m3u8?old=1", "/low/seg0.ts?s=1"}) {
            source.open(new DataSpec(Uri.parse(url(path))));
            source.close();
        }
        client.end();
        TokenManager.instance().cancelScheduling();

        // List.remove(Object) drops only the first /tok.
        paths.remove("/tok");
        // The main manifest's ?old=1 is replaced by the token; the segment keeps ?s=1 and gets no
        // token.
        assertEquals(List.of("/main.m3u8?tok=1", "/low/seg0.ts?s=1"), paths);
    }

    @Test
    public void rangeOpenedOutsidePeerDeliveryReadsThatRange() throws Exception {
        File file = File.createTempFile("seg", ".ts");
        byte[] content = new byte[1000];
        content[200] = 7;
        Files.write(file.toPath(), content);
        // No peer client runs here and buffer length is 0 from setUp, so the file itself is read.
        DataSource source = new EBDataSourceFactory(context, "ua", null, null).createDataSource();

        // Offset 200, length 300: exactly 300 bytes starting with content[200].
        assertEquals(300, source.open(new DataSpec(Uri.fromFile(file), 200, 300)));
        byte[] buffer = new byte[1000];
        assertEquals(300, source.read(buffer, 0, 1000));
        assertEquals(7, buffer[0]);
        source.close();
    }

    @Test
    public void trackDetailsEqualByIndicesAreFoundInAHashSet() {
        TrackDetails english = TrackDetails.Builder.trackDetails("English").withRendererIndex(1).isDefault(true).build();
        TrackDetails renamed = TrackDetails.Builder.trackDetails("Anglais").withRendererIndex(1).build();

        // Equality ignores the title and the default flag, and hashCode agrees, so the set finds
        // the renamed copy.
        assertEquals(english, renamed);
        assertTrue(new HashSet<>(List.of(english)).contains(renamed));
    }
}
