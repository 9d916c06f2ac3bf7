/*
 * Runs the peer client SDK end to end under Robolectric against a MockWebServer that serves its
 * config, master playlist and segments and records its metrics and stats reports. The tests cover
 * CDN-only delivery with the store's size limit, chunk exchange with a real WebRTC peer through a
 * local ManagerServer, the id reported before any peer id exists, error responses from the CDN and
 * codec choice. Storage and Metrics are static, so setUp resets them. Helpers build JSON and data
 * channel frames, decode protobuf bodies by field number and poll until a condition holds.
 */
package com.beldevel.peerclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.beldevel.managerserver.ManagerServer;
import com.beldevel.rtcConnection.PeerConnectionsManager;
import com.beldevel.storage.Storage;
import com.beldevel.swarm.Swarm;
import com.beldevel.tools.Constants;
import com.beldevel.tools.Metrics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.CodedInputStream;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.*;
import okio.Buffer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.*;

@RunWith(RobolectricTestRunner.class)
public class PeerClientTest {
    /**
     * Its dispatcher answers by path prefix; any request it doesn't serve lands in reports, which
     * is how the metrics GET and stats POST are caught.
     */
    private final MockWebServer web = new MockWebServer();
    private final BlockingQueue<RecordedRequest> reports = new LinkedBlockingQueue<>();
    /**
     * Paths, query included, of every segment the SDK fetched from the CDN.
     */
    private final List<String> cdn = new CopyOnWriteArrayList<>();
    /**
     * Every frame the SDK sends on the test's data channel, text or binary, in arrival order.
     */
    private final BlockingQueue<DataChannel.Buffer> inbox = new LinkedBlockingQueue<>();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read by the dispatcher on each /config request, so a test sets them before start(); nothing
     * listens on port 9, so by default no manager answers.
     */
    private String v2v = "off", managerUrl = "ws://127.0.0.1:9/m/apikey/";
    private PeerClient client;
    private ManagerServer server;

    @Before
    public void setUp() throws Exception {
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/config")) return new MockResponse().setBody(json("turn_servers", List.of("stun:127.0.0.1:3478"),
                        "hls_format", "hls", "metrics_url", url("/metrics"), "origin", "origin-1", "stat_collector_url", url("/stats"),
                        "token_server_url", url("/token"), "manager_server_url", managerUrl, "token_duration", "60", "v2v", v2v, "token", "off"));
                // One stream with codec avc1.4d401f, so the config's codec comes from this
                // playlist.
                if (path.startsWith("/master")) return new MockResponse().setBody("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,CODECS=\"avc1.4d401f\"\nlow.m3u8\n");
                if (path.startsWith("/gone")) return new MockResponse().setResponseCode(404).setBody("not found");
                // A segment path like /seg-1500000-a.ts?tok=1 splits on "-" into /seg, 1500000 and
                // a.ts?tok=1, so the body is 1500000 pattern bytes.
                if (path.startsWith("/seg")) {
                    cdn.add(path);
                    return new MockResponse().setBody(new Buffer().write(bytes(Integer.parseInt(path.split("-")[1]))));
                }
                reports.add(request);
                return new MockResponse();
            }
        });
        web.start();
        // Metrics and Storage.store are static and outlive a test; resetting them keeps chunks and
        // counts from an earlier test out of this one's assertions.
        Metrics.close();
        Storage.store.clear();
    }

    @After
    public void tearDown() throws Exception {
        // The client is ended before the web server shuts down, so it is not left sending to a
        // closed port.
        if (client != null) client.end();
        if (server != null) server.stop();
        web.shutdown();
    }

    @Test
    public void v2vOff_cdnChunks_storeLimit_metricsAndStatsEvery30s() throws Exception {
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(16); // store limit 4 MB
        start();
        assertNull(client.getManager());
        // x names no stream in the master playlist, and the codec stays the one the playlist gave.
        client.getConfig().setCodec("x");
        assertEquals("avc1.4d401f", client.getConfig().getCodec()); // the master playlist's stream

        PeerConnectionsManager pcm = PeerConnectionsManager.peerConnectionsManager();
        // The fetched URLs carry ?tok=1 but the store is read without it, so chunks are kept under
        // the URL without its query.
        for (String s : new String[]{"a", "b", "c"}) pcm.fetch(url("/seg-1500000-" + s + ".ts?tok=1"));
        waitFor(() -> Storage.store.get(url("/seg-1500000-c.ts")) != null);
        assertNull(Storage.store.get(url("/seg-1500000-a.ts"))); // oldest out: 3 x 1.5 MB > 4 MB
        assertArrayEquals(bytes(1500000), Storage.store.get(url("/seg-1500000-b.ts")).getContent());

        // Metrics and stats go out every 30 s, so the first report may take up to 40 s; the
        // metrics GET comes first and the stats POST within 10 s after.
        HttpUrl metricsUrl = reports.poll(40, TimeUnit.SECONDS).getRequestUrl();
        RecordedRequest statsPost = reports.poll(10, TimeUnit.SECONDS);
        // IDContenu is host, port and path of the stream, with neither scheme nor the ?t=1 query.
        assertEquals(web.getHostName() + ":" + web.getPort() + "/master.m3u8", metricsUrl.queryParameter("IDContenu"));
        // The metrics parameter holds 16 values joined by "~", starting with the format hls and
        // the v2v setting off.
        String[] metrics = metricsUrl.queryParameter("metrics").split("~");
        assertEquals(16, metrics.length);
        assertEquals(Arrays.asList("hls", "off", "0", "0", "0"), Arrays.asList(metrics).subList(0, 5));
        assertEquals("1500000", metrics[14]); // video: average chunk size
        assertEquals("origin-1", metricsUrl.queryParameter("or"));

        assertEquals("/stats", statsPost.getPath());
        // Payload field 1 is Meta and field 3 is Chunks; in Meta, 1 is the peer id, 2 the origin,
        // 3 the stream URL, 4 the API key and 6 the installation id.
        Map<Integer, Object> payload = fields(statsPost.getBody().readByteArray());
        Map<Integer, Object> meta = fields((byte[]) payload.get(1)), chunks = fields((byte[]) payload.get(3));
        assertEquals(metricsUrl.queryParameter("id"), str(meta.get(1)));
        assertEquals(str(meta.get(1)), str(meta.get(6))); // without V2V the peer id is the installation id
        assertEquals("origin-1", str(meta.get(2)));
        assertEquals(url("/master.m3u8"), str(meta.get(3)));
        // apikey matches the path segment of manager_server_url after /m/.
        assertEquals("apikey", str(meta.get(4)));
        assertEquals("hls", str(fields((byte[]) payload.get(2)).get(2)));
        // Varints decode as Long: 3 chunks from the CDN and 3 x 1500000 = 4500000 bytes.
        assertEquals(3L, chunks.get(1));
        assertEquals(4500000L, chunks.get(4));
    }

    @Test
    public void v2vOn_chunksGoBetweenPeersByRequestAndSlices() throws Exception {
        // Port 0 lets the system pick a free port, read back with getPort() for the manager URL.
        server = ManagerServer.start(0);
        v2v = "on";
        managerUrl = "ws://127.0.0.1:" + server.getPort() + "/m/apikey/";
        // This test is the first peer in the room: the SDK joins second and offers it a connection.
        BlockingQueue<JsonObject> signals = new LinkedBlockingQueue<>();
        // The test plays the other peer through the manager's WebSocket, collecting every signal
        // it gets as JSON.
        WebSocket ws = new OkHttpClient().newWebSocket(new Request.Builder().url(managerUrl).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket w, String text) {
                signals.add(JsonParser.parseString(text).getAsJsonObject());
            }
        });
        ws.send(json("type", "join", "peerId", "test-peer", "room", url("/master.m3u8")));
        // The join is answered with an empty peers array, as no one is in the room yet.
        assertEquals(0, signals.poll(10, TimeUnit.SECONDS).getAsJsonArray("peers").size());
        start();
        PeerConnectionsManager pcm = PeerConnectionsManager.peerConnectionsManager();
        JsonObject offer = signals.poll(10, TimeUnit.SECONDS);
        assertEquals("offer", offer.get("type").getAsString());
        String sdkPeer = offer.get("from").getAsString();
        assertEquals(pcm.getCurrentPeerId(), sdkPeer);
        BlockingQueue<DataChannel> channels = new LinkedBlockingQueue<>();
        // No ICE servers are given; the data channel the SDK opens arrives in channels through the
        // observer.
        PeerConnection pc = PeerConnectionFactory.builder().createPeerConnectionFactory().createPeerConnection(new ArrayList<>(), channels::add);
        pc.setRemoteDescription(new Sdp(), new SessionDescription(SessionDescription.Type.OFFER, offer.get("sdp").getAsString()));
        // The answer goes back through the manager, addressed with "to" to the SDK's peer id taken
        // from the offer.
        pc.createAnswer(new Sdp() {
            @Override
            public void onCreateSuccess(SessionDescription d) {
                pc.setLocalDescription(new Sdp(), d);
                ws.send(json("type", "answer", "to", sdkPeer, "sdp", d.description));
            }
        }, null);
        DataChannel dc = channels.poll(10, TimeUnit.SECONDS);
        dc.registerObserver(new DataChannel.Observer() {
            public void onStateChange() { }

            public void onMessage(DataChannel.Buffer b) {
                inbox.add(b);
            }
        });
        // The exchange below needs the SDK to count the test as its one peer.
        waitFor(() -> pcm.swarmSize() == 1);

        // The SDK sends us the chunk it got from the CDN, in slices.
        String a = url("/seg-20000-a.ts"), b = url("/seg-40000-b.ts");
        // b comes from the CDN; the SDK tells the swarm it is downloading before the test asks for
        // it.
        pcm.fetch(b + "?tok=1");
        assertEquals(Constants.ONDOWNLOADING, message().get("type").getAsInt());
        // The test announces chunk a first, so the SDK later knows a peer that holds it.
        dc.send(text(json("type", Constants.ONHAVE, "resource", a)));
        dc.send(text(json("type", Swarm.REQUEST, "resource", b)));
        JsonObject satisfy = message();
        while (satisfy.get("type").getAsInt() != Constants.SATISFY) satisfy = message();
        assertEquals(40000, satisfy.get("size").getAsInt());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Binary slices, none longer than MAX_SLICE_SIZE, are gathered until the 40000 announced
        // bytes are in.
        while (got.size() < 40000) {
            DataChannel.Buffer slice = inbox.poll(5, TimeUnit.SECONDS);
            assertTrue(slice.binary && slice.data.remaining() <= Constants.MAX_SLICE_SIZE);
            got.write(slice.data.array());
        }
        assertArrayEquals(bytes(40000), got.toByteArray());

        // The SDK asks us, who announced chunk a, and stores what we send.
        pcm.fetch(a);
        JsonObject request = message();
        assertEquals(Swarm.REQUEST, request.get("type").getAsInt());
        assertEquals(a, request.get("resource").getAsString());
        dc.send(text(json("type", Constants.SATISFY, "resource", a, "size", 20000)));
        // 15000 + 5000 bytes make up the 20000 announced in SATISFY.
        dc.send(new DataChannel.Buffer(ByteBuffer.wrap(bytes(20000), 0, 15000), true));
        dc.send(new DataChannel.Buffer(ByteBuffer.wrap(bytes(20000), 15000, 5000), true));
        waitFor(() -> Storage.store.get(a) != null);
        assertArrayEquals(bytes(20000), Storage.store.get(a).getContent());
        assertEquals(1, Metrics.getInstance().getChunksFromV2V());
        // Only b reached the CDN, query and all; a came over the data channel.
        assertEquals(List.of("/seg-40000-b.ts?tok=1"), cdn);
        ws.close(1000, null);
    }

    @Test
    public void v2vOnBeforeAnyPeerId_metricsReportTheInstallationId() throws Exception {
        v2v = "on"; // no manager answers at port 9, so no peer id comes
        start();
        HttpUrl metricsUrl = reports.poll(40, TimeUnit.SECONDS).getRequestUrl();
        Map<Integer, Object> meta = fields((byte[]) fields(reports.poll(10, TimeUnit.SECONDS).getBody().readByteArray()).get(1));
        // With no peer id, both the metrics id and the Meta peer id fall back to the installation
        // id.
        assertEquals(str(meta.get(6)), metricsUrl.queryParameter("id"));
        assertEquals(str(meta.get(6)), str(meta.get(1)));
    }

    @Test
    public void cdnErrorStatusIsNotStoredAsAChunk() throws Exception {
        start();
        PeerConnectionsManager pcm = PeerConnectionsManager.peerConnectionsManager();
        pcm.fetch(url("/gone.ts"));
        pcm.fetch(url("/seg-100-a.ts")); // downloads run in order on one thread
        waitFor(() -> Storage.store.get(url("/seg-100-a.ts")) != null);
        // The 404 body was not kept, and only the one good download counts as a CDN chunk.
        assertNull(Storage.store.get(url("/gone.ts")));
        assertEquals(1, Metrics.getInstance().getChunksFromCDN());
    }

    @Test
    public void codecChoosesAmongItsOwnStreams() {
        // Tested on a config alone, without starting a client.
        PeerClientConfig config = PeerClientConfig.from(context, null);
        config.setStreams(new ArrayList<>(List.of(stream("avc1.4d401f", "800000"), stream("hvc1.1.6.L93", "3000000"),
                stream("hvc1.1.6.L93", "1200000"))));
        config.setBitrate(900000);
        config.setCodec("hvc1.1.6.L93");
        assertEquals("hvc1.1.6.L93", config.getCodec());
        // Of the two hvc1 streams, 3000000 and 1200000, the 1200000 one is taken for bitrate
        // 900000, even though the avc1 stream at 800000 is nearer.
        assertEquals("1200000", config.getCurrentStream().bitrate);
    }

    private static Stream stream(String codec, String bitrate) {
        return Stream.Builder.streamBuilder().withCodec(codec).withBitrate(bitrate).withURL(bitrate + ".m3u8").build();
    }

    private void start() {
        PeerClientConfig config = PeerClientConfig.from(context, null);
        // The ?t=1 query lets tests check that reports give the stream URL without it.
        config.setUrl(url("/master.m3u8?t=1"));
        client = PeerClient.from(config, url("/config"), "user");
    }

    private String url(String path) {
        return web.url(path).toString();
    }

    /**
     * Each byte depends on its position, repeating every 251 bytes, so slices joined in the wrong
     * order fail the comparison.
     */
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i % 251);
        return b;
    }

    /**
     * Alternating keys and values; Gson turns each value into JSON, so ints stay numbers and lists
     * become arrays.
     */
    private static String json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        return o.toString();
    }

    private static DataChannel.Buffer text(String s) {
        return new DataChannel.Buffer(ByteBuffer.wrap(s.getBytes(StandardCharsets.UTF_8)), false);
    }

    /**
     * Waits up to 10 s for the next frame, which must be text, and parses it as a JSON object.
     */
    private JsonObject message() throws InterruptedException {
        DataChannel.Buffer b = inbox.poll(10, TimeUnit.SECONDS);
        assertFalse(b.binary);
        return JsonParser.parseString(StandardCharsets.UTF_8.decode(b.data).toString()).getAsJsonObject();
    }

    /** Protobuf fields by number: varints as Long, length-delimited as byte[]. */
    private static Map<Integer, Object> fields(byte[] bytes) throws Exception {
        Map<Integer, Object> m = new HashMap<>();
        CodedInputStream in = CodedInputStream.newInstance(bytes);
        for (int tag; (tag = in.readTag()) != 0; ) {
            // tag >>> 3 is the field number and tag & 7 the wire type: 0 is read as int64, 2 as
            // bytes, any other as a float; a repeated field number keeps its last value.
            m.put(tag >>> 3, (tag & 7) == 0 ? in.readInt64() : (tag & 7) == 2 ? in.readByteArray() : (Object) in.readFloat());
        }
        return m;
    }

    private static String str(Object bytes) {
        return new String((byte[]) bytes, StandardCharsets.UTF_8);
    }

    /**
     * Checks every 50 ms, at most 200 times (about 10 s), then asserts once more so a timeout
     * fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * No-op SdpObserver; the answer's subclass overrides only onCreateSuccess.
     */
    private static class Sdp implements SdpObserver {
        public void onCreateSuccess(SessionDescription d) { }

        public void onSetSuccess() { }

        public void onCreateFailure(String e) { }

        public void onSetFailure(String e) { }
    }
}
