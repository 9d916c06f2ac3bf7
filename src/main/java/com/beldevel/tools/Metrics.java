/*
 * Collects playback and peer-to-peer delivery statistics in one process-wide instance for
 * reporting. Download code feeds chunk counts and byte lengths, the player feeds state changes
 * through setPlayerStatus, and getters turn raw values into report form: seconds instead of
 * milliseconds, a two-decimal peer ratio, a packed chunk count. reset clears the per-period
 * counters while their Total counterparts keep growing, and setters for the totals let them be
 * restored. Some updaters are synchronized on the instance; the value getters are not.
 */
package com.beldevel.tools;

import android.os.Build;

import com.google.android.exoplayer2.Player;
import com.google.gson.annotations.SerializedName;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Metrics {
    private static Metrics instance;
    /**
     * Root-locale symbols always give '.' as separator, with at most two fraction digits: 0.6666
     * formats as "0.67" and 1.0 as "1".
     */
    public DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
    public String streamingProtocol = "hls";
    public String v2vStatus = V2VStatus.off.status;

    private int chunksSent = 0;
    private int chunksSentTotal = 0;
    private int swarmSize = 0;
    private int leechersCount = 0;
    private double bufferLength = 0;
    private boolean playWhenReady = false;
    private PlayerStatus playerStatus = null;
    /**
     * Raw Player.STATE_* value from the last setPlayerStatus call.
     */
    private int playbackState = Player.STATE_IDLE;
    private int chunksFromCDN = 0;
    private int chunksFromCDNTotal = 0;
    private int chunksFromV2V = 0;
    private int chunksFromV2VTotal = 0;
    private int remotePeers = 0;
    private int connectedRemotePeers = 0;
    private int chunksInStorage = 0;
    private double currentBitrate = 0;
    /**
     * Nonzero only from a startup buffering until the next ready state; marks when startup began.
     */
    private long startTime = 0;
    private double startupTime = 0;
    private long rebufferingTime = 0;
    /**
     * Start of a buffering after startup, open until the next ready state; 0 when none is open.
     */
    private long rebuffering = 0;
    private int rebuffers = 0;
    /**
     * Timestamp of the first ready state, not a duration; getWatchingTime measures from it.
     */
    private long watchingTime = 0;
    private String androidVersion;
    private int mcc = 0;
    private int mnc = 0;
    private NetworkType networkType = NetworkType.MOBILE_UNKNOWN;

    /**
     * Fed by both chunk counters through computeAvgContentLength, so CDN and peer chunks share one
     * average.
     */
    private long avgContentTotal = 0;
    private long avgContentCount = 0;
    private boolean connectedToManager = false;
    private boolean streamAudio = false;
    private boolean vod = false;
    private int nf = 0; // number failed P2P connection
    private double selectedBitrate = 0;
    private String selectedCodec = "";

    private Metrics() {
        androidVersion = calculAndroidVersion();
    }

    public enum PlayerStatus {
        PLAYING("PLAYING"),
        IDLE("IDLE"),
        PLAY_BUFFERING("PLAY_BUFFERING"),
        BUFFERING("BUFFERING"),
        PAUSED("PAUSED");

        public String status;

        PlayerStatus(String status) {
            this.status = status;
        }
    }

    public enum V2VStatus {
        @SerializedName("on")
        on("on"),
        @SerializedName("off")
        off("off");

        public String status;

        V2VStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Maps the SDK level to a coarse label; any level not listed, including those after P, falls
     * to "and_old".
     */
    private String calculAndroidVersion() {
        String version = "";

        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.JELLY_BEAN:
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                version = "and_4.x";
                break;
            case Build.VERSION_CODES.KITKAT:
                version = "and_4.4";
                break;
            case Build.VERSION_CODES.LOLLIPOP:
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                version = "and_5";
                break;
            case Build.VERSION_CODES.M:
                version = "and_6";
                break;
            case Build.VERSION_CODES.N:
            case Build.VERSION_CODES.N_MR1:
                version = "and_7";
                break;
            case Build.VERSION_CODES.O:
            case Build.VERSION_CODES.O_MR1:
                version = "and_8";
                break;
            case Build.VERSION_CODES.P:
                version = "and_9";
                break;
            default:
                version = "and_old";
                break;
        }
        return version;
    }

    public static void close() {
        // The next getInstance builds a fresh object, so every counter and timestamp starts over.
        instance = null;
    }

    /**
     * Synchronizing makes the null check and creation one step, so concurrent first calls share a
     * single instance.
     */
    public static synchronized Metrics getInstance() {
        if (instance == null) {
            instance = new Metrics();
        }
        return instance;
    }

    public void computeAvgContentLength(long length) {
        avgContentTotal += length;
        avgContentCount += 1;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public long getAvgContentLength() {
        if (0 == avgContentCount || 0 == avgContentTotal) {
            return 0;
        }
        // Long division already truncates: 2,500 bytes over 2 chunks gives 1,250, and 2,501 over 2
        // also gives 1,250.
        return (long) Math.floor(avgContentTotal / avgContentCount);
    }

    public double getBufferLength() {
        return bufferLength;
    }

    public int getChunkCount() {
        // Packs the low byte of each per-period count into one int, CDN above V2V: 3 and 5 give 3
        // × 256 + 5 = 773. Counts are cut to 8 bits, so 300 packs as 44.
        return ByteBuffer.wrap(new byte[] {0, 0, (byte) chunksFromCDN, (byte) chunksFromV2V})
                .order(ByteOrder.BIG_ENDIAN)
                .getInt();
    }

    public int getChunksFromCDN() {
        return chunksFromCDN;
    }

    public int getChunksFromCDNTotal() {
        return chunksFromCDNTotal;
    }

    public int getChunksFromV2V() {
        return chunksFromV2V;
    }

    public int getChunksFromV2VTotal() {
        return chunksFromV2VTotal;
    }

    public int getChunksInStorage() {
        return chunksInStorage;
    }

    public int getChunksSent() {
        return chunksSent;
    }

    public int getChunksSentTotal() {
        return chunksSentTotal;
    }

    public int getConnectedRemotePeers() {
        return connectedRemotePeers;
    }

    public double getCurrentBitrate() {
        return currentBitrate;
    }

    public int getLeechersCount() {
        return leechersCount;
    }

    public int getMcc() {
        return mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public NetworkType getNetworkType() {
        // setNetworkType accepts null, so null is reported as MOBILE_UNKNOWN.
        return networkType == null ? NetworkType.MOBILE_UNKNOWN : networkType;
    }

    public int getNf() {
        return nf;
    }

    public String getPlayerStatus() {
        return playerStatus != null ? playerStatus.status : "";
    }

    public long getRebufferingTime() {
        // Milliseconds to whole seconds, truncating: 2,499 gives 2.
        return rebufferingTime / 1000;
    }

    public int getRebuffers() {
        return rebuffers;
    }

    public int getRemotePeers() {
        return remotePeers;
    }

    public double getSelectedBitrate() {
        return selectedBitrate;
    }

    public String getSelectedCodec() {
        return selectedCodec;
    }

    public double getStartupTime() {
        // Double division keeps the fraction: 1,500 ms gives 1.5.
        return startupTime / 1000;
    }

    public String getStreamingProtocol() {
        return streamingProtocol;
    }

    public int getSwarmSize() {
        return swarmSize;
    }

    public String getV2VRatio() {
        float res = 0;
        // Guards the zero total; 3 chunks from the server and 1 from peers give 0.25, formatted
        // "0.25".
        if (chunksFromCDN + chunksFromV2V > 0) {
            res = (float) chunksFromV2V / (chunksFromCDN + chunksFromV2V);
        }
        return DECIMAL_FORMAT.format(res);
    }

    public String getV2vStatus() {
        return v2vStatus;
    }

    public long getWatchingTime() {
        // Zero until the first ready state, then whole seconds since it.
        if (watchingTime == 0) {
            return 0;
        } else {
            return (System.currentTimeMillis() - watchingTime) / 1000;
        }
    }

    public synchronized void increaseChunksFromCDN(long length) {
        computeAvgContentLength(length);
        chunksFromCDN++;
        chunksFromCDNTotal++;
    }

    public synchronized void increaseChunksFromV2V(long length) {
        computeAvgContentLength(length);
        chunksFromV2V++;
        chunksFromV2VTotal++;
    }

    public synchronized void increaseChunksSent() {
        chunksSent++;
        chunksSentTotal++;
    }

    public void incrementNF() {
        nf++;
    }

    public boolean isConnectedToManager() {
        return connectedToManager;
    }

    public boolean isStreamAudio() {
        return streamAudio;
    }

    public boolean isVod() {
        return vod;
    }

    public synchronized void reset() {
        // Only the per-period counters, the average and nf are cleared; totals, timings and peer
        // counts keep their values.
        chunksFromCDN = 0;
        chunksFromV2V = 0;
        chunksSent = 0;
        avgContentCount = 0;
        avgContentTotal = 0;
        nf = 0;
    }

    public void setBufferLength(double bufferLength) {
        try {
            // Rounds to two decimals through formatting, in the root locale's digits and dot, which
            // parse back whatever the default locale.
            this.bufferLength = Double.valueOf(DECIMAL_FORMAT.format(bufferLength));
        } catch (NumberFormatException e) {
            this.bufferLength = 0;
        }
    }

    public void setChunksFromCDNTotal(int chunksFromCDNTotal) {
        this.chunksFromCDNTotal = chunksFromCDNTotal;
    }

    public void setChunksFromV2VTotal(int chunksFromV2VTotal) {
        this.chunksFromV2VTotal = chunksFromV2VTotal;
    }

    public synchronized void setChunksInStorage(int chunksInStorage) {
        this.chunksInStorage = chunksInStorage;
    }

    public void setChunksSentTotal(int chunksSentTotal) {
        this.chunksSentTotal = chunksSentTotal;
    }

    public synchronized void setConnectedRemotePeers(int peersConnected) {
        this.connectedRemotePeers = peersConnected;
    }

    public void setConnectedToManager(boolean connectedToManager) {
        this.connectedToManager = connectedToManager;
    }

    public synchronized void setCurrentBitrate(int bytesReceived, long start) {
        // Whole seconds since start, so a download under one second leaves the previous bitrate in
        // place.
        long ellapsed = (System.currentTimeMillis() - start) / 1000; // seconds
        if (ellapsed == 0) {
            return;
        } // avoid dividing by zero
        // Bytes become whole KiB before dividing, and × 8 gives kilobits per second: 512,000 bytes
        // over 2 s is 500 / 2 × 8 = 2,000.
        this.currentBitrate = Math.floor((double) (bytesReceived / 1024) / ellapsed * 8);
    }

    public void setLeechersCount(int leecherCount) {
        this.leechersCount = leecherCount;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public synchronized void setPlayerStatus(boolean playWhenReady, int playbackState) {

        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;

        // Other states, such as ENDED, only update the stored raw values above.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                this.playerStatus = PlayerStatus.BUFFERING;
                // Before any startup time is recorded, a buffering marks startup; after that it
                // opens a rebuffer.
                if (this.startupTime == 0) {
                    this.startTime = System.currentTimeMillis();
                } else {
                    this.rebuffering = System.currentTimeMillis();
                }
                break;
            case Player.STATE_IDLE:
                this.playerStatus = PlayerStatus.IDLE;
                break;
            case Player.STATE_READY:
                // Ready closes whichever interval is open: buffering at 1,000 ms and ready at
                // 2,500 ms set startupTime to 1,500, reported as 1.5 s; a closed rebuffer adds its
                // span to rebufferingTime and counts one more rebuffer.
                this.playerStatus = playWhenReady ? PlayerStatus.PLAYING : PlayerStatus.PAUSED;
                if (this.watchingTime == 0) {
                    this.watchingTime = System.currentTimeMillis();
                }
                if (this.startTime != 0) {
                    this.startupTime = System.currentTimeMillis() - this.startTime;
                    this.startTime = 0;
                }
                if (this.rebuffering != 0) {
                    this.rebufferingTime += System.currentTimeMillis() - this.rebuffering;
                    this.rebuffering = 0;
                    this.rebuffers++;
                }
                break;
        }
    }

    public synchronized void setRemotePeers(int peers) {
        this.remotePeers = peers;
    }

    public synchronized void setSelectedBitrate(double bitrate) {
        this.selectedBitrate = bitrate;
    }

    public synchronized void setSelectedCodec(String codec) {
        this.selectedCodec = codec;
    }

    public void setStreamAudio(boolean streamAudio) {
        this.streamAudio = streamAudio;
    }

    public synchronized void setSwarmSize(int swarmSize) {
        this.swarmSize = swarmSize;
    }

    public synchronized void setV2vStatus(String s) {
        this.v2vStatus = s;
    }

    public void setVod(boolean vod) {
        this.vod = vod;
    }
}
