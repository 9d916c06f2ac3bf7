/*
 * Sets up a peer-assisted HLS client and reports playback metrics on a timer. The constructor runs
 * setup on a single-thread scheduled executor and blocks until it ends. Setup downloads the server
 * configuration JSON and downloads and parses the manifest, then wires a peer connections manager
 * and, when V2V is allowed, a Manager. That same executor then runs a fixed-rate task that sends a
 * GET metrics URL and a protobuf stats POST, and then resets the shared Metrics counters. Fields
 * such as serverConfiguration and uuid are written on the executor thread and read by later calls;
 * end() tears everything down.
 */
package com.beldevel.peerclient;

import android.os.Build;
import android.util.Log;

import com.beldevel.manager.Manager;
import com.beldevel.rtcConnection.PeerConnectionsManager;
import com.beldevel.rtcConnection.PreferenceHelper;
import com.beldevel.storage.Chunk;
import com.beldevel.storage.Storage;
import com.beldevel.token.TokenManager;
import com.beldevel.tools.Constants;
import com.beldevel.tools.Installation;
import com.beldevel.tools.Metrics;
import com.beldevel.tools.ParserM3U8;
import com.beldevel.tools.Utils;

import stats.Chunks;
import stats.Meta;
import stats.PlayerStats;
import stats.StatsPayload;
import stats.StreamData;
import stats.Swarm;

import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;

public class PeerClient {


    private static final String TAG = PeerClient.class.getSimpleName();

    /**
     * Built during setup and shared by both metrics requests and the peer connections manager.
     */
    private OkHttpClient okHttpClient;
    /**
     * Peer id sent in reports: it starts as the installation id and is replaced on each send by
     * the connections manager's current peer id when that is non-null.
     */
    private String uuid;
    private PeerConnectionsManager peerConnectionsManager;
    private PeerClientConfig config;
    private final ParserM3U8 parserM3U8;
    private Manager manager;
    private ScheduledExecutorService executor;
    /**
     * Handle of the periodic metrics task, kept so end() can cancel it.
     */
    private ScheduledFuture metricsScheduledFuture;
    private Config serverConfiguration;
    /**
     * Instance field, so PeerConnectionFactory.initialize runs at most once per PeerClient.
     */
    private boolean factoryStaticInitialized;
    /**
     * When true, V2V stays off even if the server configuration enables it.
     */
    private boolean forceDisableV2V = false;
    private String installationId;


    /**
     * All arguments are stored or used before setup starts, because initialize reads config and
     * forceDisableV2V on the executor thread.
     */
    private PeerClient(PeerClientConfig config, final String url, final String token, boolean forceDisableV2V) {

        log("PeerClient url=" + url);
        this.config = config;
        parserM3U8 = new ParserM3U8();
        executor = Executors.newSingleThreadScheduledExecutor();
        log("forceDisableV2V: " + forceDisableV2V);
        this.forceDisableV2V = forceDisableV2V;
        // Any failure to read the installation id falls back to a freshly generated peer id.
        try {
            this.installationId = Installation.id(config.getContext());
        } catch (Exception e) {
            this.installationId = Utils.createPeerId();
        }
        log("PeerClient installation id = " + this.installationId);

        // get() blocks the calling thread until setup finishes, and the metrics task later shares
        // this one thread, so it never overlaps setup. Exceptions from initialize arrive as
        // ExecutionException and are only logged, which leaves the client only partly set up.
        try {
            executor.submit(() -> {
                initialize(url, token);
            }).get();
        } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG, "Error initializing PeerClient: " + e.toString());
        }


    }

    // Diagnostic messages are composed but not emitted.
    private static void log(String message) {
    }

    /**
     * Both reporters send the same request; the V2V and CDN cases differ only in the status stored
     * on Metrics before scheduling.
     */
    private void reportMetricsV2v() {
        sendMetrics();
    }

    /**
     * Every configured address is passed to addStunServer; a null turnServers list throws
     * NullPointerException.
     */
    private void addServers() {
        for (String turnServerAddress : serverConfiguration.turnServers) {
            peerConnectionsManager.addStunServer(turnServerAddress);
        }
    }

    private void reportMetricsCdn() {
        sendMetrics();

    }

    /**
     * The order is required: fetchConfig sets serverConfiguration and creates the token manager,
     * parseManifest may use that token, and initManager hands the parsed streams to config.
     */
    private void initialize(String url, String token) {
        fetchConfig(url, token);
        parseManifest();
        initManager();
    }

    private void ensureFactoryGlobals() {
        if (!factoryStaticInitialized) {
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(config.getContext()).createInitializationOptions());
            factoryStaticInitialized = true;

        }
    }


    /**
     * The raw JSON is saved to PreferenceHelper before parsing, so it is stored even when Gson
     * yields null. Gson returns null for empty input, and then no TokenManager is created here.
     */
    private void fetchConfig(String url, String token) {
        log("fetchConfig " + url);
        String jsonResult = Utils.downloadJson(url);
        PreferenceHelper.getInstance().init(config.getContext());
        PreferenceHelper.getInstance().setConfig(jsonResult);

        serverConfiguration = new GsonBuilder().create().fromJson(jsonResult, Config.class);

        if (serverConfiguration != null) {
            TokenManager.create(serverConfiguration, token);
        }
    }


    /**
     * Leaves V2V to the server configuration.
     */
    public static PeerClient from(PeerClientConfig config, String url, String token) {
        return new PeerClient(config, url, token, false);
    }

    public static PeerClient from(PeerClientConfig config, String url, String token, boolean forceDisableV2V) {
        return new PeerClient(config, url, token, forceDisableV2V);
    }


    /**
     * Returns the last path segment of managerUrl after one trailing slash is dropped, so
     * "a/b/key/" becomes "key". An empty managerUrl throws StringIndexOutOfBoundsException at
     * charAt.
     */
    private String getManagerSuffix() {
        String[] splited;
        String managerSuffix = serverConfiguration.managerUrl;
        if (managerSuffix.charAt(managerSuffix.length() - 1) == '/')
            managerSuffix = managerSuffix.substring(0, managerSuffix.length() - 1);

        splited = managerSuffix.split("/");
        managerSuffix = splited[splited.length - 1];
        return managerSuffix;
    }


    /**
     * Runs on the executor thread as the last setup step. The streams must be in config before the
     * Manager is built with it.
     */
    private void initManager() {
        log("Streams add in result :: " + parserM3U8.getStreams().size());
        config.setStreams(parserM3U8.getStreams());
        ensureFactoryGlobals();
        initOkHttpClient();
        peerConnectionsManager = PeerConnectionsManager.peerConnectionsManager();
        // Gives the connections manager this client and the HTTP client just built.
        peerConnectionsManager.update(this, okHttpClient);
        addServers();
        config.setManagerUrl(serverConfiguration.managerUrl);
        config.setTurnsServers(serverConfiguration.turnServers);
        // V2V runs only when the server status is on or absent and the caller did not force it
        // off. Both branches schedule the task with METRICS_DELAY ms as both initial delay and
        // period.
        if (serverConfiguration.isV2Von() && !forceDisableV2V) {
            manager = new Manager(config, peerConnectionsManager, executor);
            // Until a peer connection supplies a peer id, the installation id is reported.
            uuid = installationId;
            Metrics.getInstance().setV2vStatus(Metrics.V2VStatus.on.status);
            metricsScheduledFuture = executor.scheduleAtFixedRate(() -> reportMetricsV2v(), Constants.METRICS_DELAY, Constants.METRICS_DELAY, TimeUnit.MILLISECONDS);

        } else {
            Metrics.getInstance().setV2vStatus(Metrics.V2VStatus.off.status);
            uuid = installationId; // when V2V unavailable, we return installationUUID;
            metricsScheduledFuture = executor.scheduleAtFixedRate(() -> reportMetricsCdn(), Constants.METRICS_DELAY, Constants.METRICS_DELAY, TimeUnit.MILLISECONDS);

        }
    }

    /**
     * The connection specs allow modern TLS with every enabled version and cipher suite, plus
     * cleartext, so metrics URLs work over both https and http. If anything throws, the error is
     * logged and okHttpClient keeps its previous value.
     */
    private void initOkHttpClient() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, new SecureRandom());
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).allEnabledTlsVersions().allEnabledCipherSuites().build();
            okHttpClient = new OkHttpClient().newBuilder().connectionSpecs(Arrays.asList(spec, ConnectionSpec.CLEARTEXT)).connectTimeout(Constants.HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS).readTimeout(Constants.HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS).addInterceptor(new LoggingNetworkInterceptor(TAG)).build();
        } catch (Exception e) {
            Log.e(TAG, "Error in PeerClient: " + e.toString());
            e.printStackTrace();
        }

    }


    /**
     * The manifest URL carries the token only when TokenManager.instance() is non-null. An empty
     * download skips parsing, which leaves the parser's stream list as it was.
     */
    private void parseManifest() {
        ArrayList<String> manifest = null;
        TokenManager tokenManager = TokenManager.instance();
        String url;
        if (tokenManager == null) {
            url = config.getUrl();
        } else {
            url = tokenManager.addTokenTo(config.getUrl());
        }
        manifest = Utils.downloadM3U8(url);
        if (!manifest.isEmpty()) {
            parserM3U8.startParsing(manifest);
        }
    }

    /**
     * Serializes a StatsPayload protobuf with meta, stream, chunks, player and swarm sections, all
     * taken from one read of the shared Metrics.
     */
    private byte[] prepareDataCollectBody() {


        Metrics metrics = Metrics.getInstance();
        String platform = "app_android/" + Build.VERSION.RELEASE + " eb_platform_nativesdk/2.59";
        // Drops the query string, so "h/x.m3u8?t=1" is reported as "h/x.m3u8".
        String url = getConfig().getUrl().split("\\?")[0];
        log("api key: " + getManagerSuffix());
        log("streamUrl url: " + url);
        log("user agent: " + platform);
        log("pid: " + uuid);
        log("uuid: " + installationId);
        log("is vod: " + metrics.isVod());
        log("cdn:  " + metrics.getChunksFromCDN() + " " + ((int) metrics.getAvgContentLength() * metrics.getChunksFromCDN()));
        log("v2v:  " + metrics.getChunksFromV2V() + " " + ((int) metrics.getAvgContentLength() * metrics.getChunksFromV2V()));
        log("buffer length: " + (float) metrics.getBufferLength());
        log("start up time: " + (float) metrics.getStartupTime() * 1000);
        log("rebuffer count: " + metrics.getRebuffers());
        log("rebuffer time: " + metrics.getRebufferingTime());
        log("watching time: " + (float) (Math.min(metrics.getWatchingTime(), 30)));

        Meta.Builder metaBuilder = Meta.DEFAULT_INSTANCE.toBuilder();

        metaBuilder.setPid(uuid);
        metaBuilder.setOrigin(serverConfiguration.origin);
        metaBuilder.setStreamUrl(url);
        metaBuilder.setApiKey(getManagerSuffix());
        metaBuilder.setUserAgent(platform);
        metaBuilder.setUuid(installationId);

        Meta meta = metaBuilder.build();

        StreamData.Builder data = StreamData.DEFAULT_INSTANCE.toBuilder();
        data.setUrl(url);
        data.setFormat(serverConfiguration.hlsFormat);
        data.setVod(metrics.isVod());

        StreamData streamData = data.build();

        Chunks.Builder chunksBuilder = Chunks.DEFAULT_INSTANCE.toBuilder();

        chunksBuilder.setCdnCount(metrics.getChunksFromCDN());
        chunksBuilder.setV2vCount(metrics.getChunksFromV2V());
        chunksBuilder.setSentCount(metrics.getChunksSent());
        // Byte counts are estimates: the average content length is cast to int before multiplying,
        // so an average of 1500.7 with 4 CDN chunks gives 6000.
        chunksBuilder.setCdnBytes((int) metrics.getAvgContentLength() * metrics.getChunksFromCDN());
        chunksBuilder.setV2vBytes((int) metrics.getAvgContentLength() * metrics.getChunksFromV2V());
        chunksBuilder.setSentBytes((int) metrics.getAvgContentLength() * metrics.getChunksSent());

        Chunks chunks = chunksBuilder.build();

        PlayerStats.Builder playerStatsBuilder = PlayerStats.DEFAULT_INSTANCE.toBuilder();
        playerStatsBuilder.setBufferLength((float) metrics.getBufferLength());

        // The startup time is scaled by 1000 before it is stored as a float.
        playerStatsBuilder.setStartupTime((float) metrics.getStartupTime() * 1000);
        playerStatsBuilder.setRebufferCount(metrics.getRebuffers());
        playerStatsBuilder.setRebufferTime(metrics.getRebufferingTime());
        // Watching time is capped at 30, so 45 is reported as 30.
        playerStatsBuilder.setWatchingTime(Math.min(metrics.getWatchingTime(), 30));

        PlayerStats playerStats = playerStatsBuilder.build();

        Swarm.Builder swarmBuilder = Swarm.DEFAULT_INSTANCE.toBuilder();
        swarmBuilder.setSwarmSize(metrics.getSwarmSize());
        swarmBuilder.setPeerCount(metrics.getSwarmSize());
        Swarm swarm = swarmBuilder.build();

        StatsPayload.Builder payloadBuilder = StatsPayload.DEFAULT_INSTANCE.toBuilder();
        payloadBuilder.setMeta(meta);
        payloadBuilder.setStream(streamData);
        payloadBuilder.setChunks(chunks);
        payloadBuilder.setPlayer(playerStats);
        payloadBuilder.setSwarm(swarm);

        StatsPayload payload = payloadBuilder.build();

        return payload.toByteArray();

    }

    private String prepareMetricsUrl() {
        Metrics metrics = Metrics.getInstance();
        String url = getConfig().getUrl().split("\\?")[0];
        url = url.replace("http://", "").replace("https://", "");
        try {
            url = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException uee) {
            Log.e(TAG, "prepareMetricsUrl Error: " + uee.toString());
        }
        StringBuilder data = new StringBuilder();

        data.append(serverConfiguration.metricsUrl);
        data.append("/");
        data.append("?id=");
        data.append(uuid);
        data.append("&IDContenu=");
        data.append(url);
        // The metrics values are positional and separated by "~", so inserting or reordering one
        // shifts every later field.
        data.append("&metrics=");
        data.append(serverConfiguration.hlsFormat);
        data.append("~");
        data.append(metrics.getV2vStatus());
        data.append("~");
        data.append(metrics.getChunksSent());
        data.append("~");
        data.append(metrics.getSwarmSize());
        data.append("~");
        data.append(metrics.getV2VRatio());
        data.append("~");
        data.append(metrics.getSwarmSize());
        data.append("~");
        // The buffer length is divided by 1000 and formatted; commas become dots so a
        // decimal-comma locale still yields "1.5" and not "1,5".
        data.append(metrics.DECIMAL_FORMAT.format(metrics.getBufferLength() / 1000.0 /*milliseconds to seconds*/).replace(',', '.'));
        data.append("~");
        data.append(metrics.getPlayerStatus());
        data.append("~");
        data.append(metrics.getCurrentBitrate());
        data.append("~");
        data.append(metrics.getStartupTime());
        data.append("~");
        data.append(metrics.getWatchingTime());
        data.append("~");
        data.append(metrics.getRebufferingTime());
        data.append("~");
        data.append(metrics.getRebuffers());
        data.append("~");
        // For an audio stream this slot gets the average content length and the next one gets 48;
        // for other streams the two swap.
        data.append(metrics.isStreamAudio() ? metrics.getAvgContentLength() : 48L);
        data.append("~");
        data.append(!metrics.isStreamAudio() ? metrics.getAvgContentLength() : 48L);
        data.append("~");
        data.append(metrics.getChunkCount());
        data.append("&os=");
        data.append(metrics.getAndroidVersion());
        data.append("&b=");
        data.append("app" + "android_");
        data.append("2.0.1");
        data.append("&r=");
        data.append(String.valueOf(metrics.isStreamAudio()).toLowerCase());
        data.append("&vod=");
        data.append(String.valueOf(metrics.isVod()).toLowerCase());
        data.append("&or=");
        data.append(serverConfiguration.origin);
        data.append("&mnc=");
        data.append(metrics.getMnc());
        data.append("&nf=");
        data.append(metrics.getNf());

        log("url =" + data.toString());

        return data.toString();

    }

    /**
     * Runs on the executor thread. It sends a GET to the metrics URL, then a POST of the protobuf
     * body, and closes each response body to release the connection.
     */
    private void sendMetrics() {
        // Read once, since end() on another thread may clear the field meanwhile.
        PeerConnectionsManager peerConnectionsManager = this.peerConnectionsManager;
        if (peerConnectionsManager != null) {
            if (peerConnectionsManager.getCurrentPeerId() != null) {
                uuid = peerConnectionsManager.getCurrentPeerId();
            }

        }

        Request request = new Request.Builder().url(prepareMetricsUrl()).addHeader("Accept", "*/*").build();
        Response response = null;

        try {
            response = okHttpClient.newCall(request).execute();
            if (response != null && response.body() != null) {
                response.body().close();
            }

        } catch (Exception e) {
            Log.e(TAG, "sendMetrics Error: " + e.toString());
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }


        String statCollectorUrl = serverConfiguration.statCollectorUrl;
        if (statCollectorUrl == null) {
            // Used only when the server configuration has no stat_collector_url.
            statCollectorUrl = "https://api.collector.example/v1/stats";
        }
        Request requestBody = new Request.Builder().url(statCollectorUrl).addHeader("Accept", "*/*").post(RequestBody.create(prepareDataCollectBody())).build();
        Response responseBody = null;

        try {
            responseBody = okHttpClient.newCall(requestBody).execute();
            if (responseBody != null && responseBody.body() != null) {
                responseBody.body().close();
            }
        } catch (Exception e) {
            Log.e(TAG, "send stat Collector Error: " + e.toString());
        }

        // Runs even when both requests fail, so each report covers one interval and counts from a
        // failed send are dropped.
        Metrics.getInstance().reset();
    }

    /**
     * Cancels the metrics task first, with interruption, so no report runs while the manager and
     * connections are torn down. It then shuts down the executor and clears the static chunk store
     * shared through Storage. A second call finds manager, peer connections manager and executor
     * null and skips them.
     */
    public void end() {
        if (metricsScheduledFuture != null) {
            metricsScheduledFuture.cancel(true);
        }

        if (manager != null) {
            manager.end();
            manager = null;
        }

        if (peerConnectionsManager != null) {
            peerConnectionsManager.end();
            peerConnectionsManager = null;
        }

        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            executor = null;
        }

        Metrics.close();

        Map<String, Chunk> store = Storage.store;
        if (store != null) {
            store.clear();
        }
    }

    public PeerClientConfig getConfig() {
        return config;
    }

    public Manager getManager() {
        return manager;
    }

    /**
     * Delegates to the config, which builds a new constraints object on each call.
     */
    public MediaConstraints getMediaConstraints() {
        return config.getMediaConstraints();
    }
}
