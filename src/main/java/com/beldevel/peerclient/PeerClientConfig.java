/*
 * Holds the settings of one playback session and picks which parsed stream is current. setStreams,
 * setCodec and setBitrate update the inputs, and correspondingStream recomputes currentStream from
 * the stream list, codec and target bitrate, also on every getBitrate or getCodec call. Bitrate
 * changes and codec changes after the first go to the shared Metrics. from() carries codec and
 * bitrate over from an earlier config; every other field starts fresh.
 */
package com.beldevel.peerclient;

import android.content.Context;

import com.beldevel.tools.Metrics;

import java.util.ArrayList;

import org.webrtc.MediaConstraints;

public class PeerClientConfig {

    private final Context context;

    private static final String TAG = PeerClientConfig.class.getSimpleName();

    private String managerUrl;
    private long bitrate;
    private String url;
    private String codec;
    private ArrayList<Stream> streams;
    private ArrayList<String> turnsServers;
    private Stream currentStream;

    public Stream getCurrentStream() {
        return currentStream;
    }

    private PeerClientConfig(Context context) {
        this.context = context;
        // -1 means no target bitrate has been set.
        bitrate = -1;
        turnsServers = new ArrayList<>();
        managerUrl = "";

    }

    // Diagnostic messages are composed but not emitted.
    private static void log(String message) {
    }

    public static PeerClientConfig from(Context context, PeerClientConfig oldConfig) {
        PeerClientConfig config = new PeerClientConfig(context);

        if (oldConfig != null) {
            config.codec = oldConfig.codec;
            config.bitrate = oldConfig.bitrate;
        }
        return config;
    }

    /**
     * With a null stream list or codec, the current stream is returned unchanged. A single stream
     * is chosen whatever its codec. With several streams and no codec match, the result is null.
     * For example, with a target of 1200000 and candidates of 800000 and 1500000, the diffs are
     * 400000 and 300000, so 1500000 wins.
     */
    private Stream correspondingStream(String codec) {
        if (streams == null || codec == null) {
            return currentStream;
        } else {
            if (streams.size() == 1)
                return currentStream = streams.get(0);

            Stream result = null;

            ArrayList<Stream> serverSideSortedStreams = new ArrayList<>(streams);
            long smallestDiff = Long.MAX_VALUE;
            // Picks the stream whose bitrate is closest to the target; with bitrate -1 (unset) the
            // first stream of the codec wins. A stream bitrate that is not a number throws
            // NumberFormatException.
            for (Stream stream : serverSideSortedStreams) {
                // Only streams of the selected codec are candidates.
                if (!codec.equals(stream.codec)) {
                    continue;
                }
                if (result == null) {
                    result = stream;
                }
                if (bitrate != -1) {
                    long checkedStreamBitrate = Long.parseLong(stream.bitrate);
                    long streamBitrate = bitrate;
                    long measuredDiff = Math.abs(streamBitrate - checkedStreamBitrate);
                    if (measuredDiff < smallestDiff) {
                        result = stream;
                        smallestDiff = measuredDiff;
                    }
                }
            }
            return result;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Both receive offers are false, and DTLS-SRTP key agreement is set as an optional constraint.
     */
    public MediaConstraints getMediaConstraints() {
        MediaConstraints pcConstraints = new MediaConstraints();
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        return pcConstraints;
    }

    /**
     * Metrics gets the value in millions, so 2500000 is stored as 2.5; an unchanged value is
     * ignored.
     */
    public void setBitrate(long bitrate) {
        if (this.bitrate != bitrate) {
            log("Bitrate has changed: " + bitrate);
            Metrics.getInstance().setSelectedBitrate(bitrate / 1_000_000d);
            this.bitrate = bitrate;
        }

    }

    /**
     * The first codec is stored without notifying Metrics; only later, different codecs are
     * reported. A null codec given later is stored, and the current stream is then left as it was.
     */
    public void setCodec(String codec) {
        if (this.codec == null) {
            this.codec = codec;
            currentStream = correspondingStream(codec);
            log("setCodec: CurrentStream: " + currentStream);
        } else if (!this.codec.equals(codec)) {
            log("Codec has changed: " + codec);
            Metrics.getInstance().setSelectedCodec(codec);
            this.codec = codec;
            currentStream = correspondingStream(codec);

        }

    }

    public void setStreams(ArrayList<Stream> streams) {
        this.streams = streams;
        if (streams != null) {
            log("numbers of streams " + streams.size());
            currentStream = correspondingStream(codec);
        }
    }


    /**
     * Reselects the stream first. When one matches, its trackNumber is returned; otherwise the
     * stored target bitrate comes back, which is -1 if it was never set.
     */
    public Long getBitrate() {
        Stream newStream = currentStream;
        newStream = correspondingStream(this.codec);
        currentStream = newStream;

        if (currentStream != null) {
            return currentStream.trackNumber;
        } else {
            return this.bitrate;
        }
    }

    /**
     * Falls back to the stored codec when no stream matches.
     */
    public String getCodec() {

        currentStream = correspondingStream(codec);
        return currentStream != null ? currentStream.codec : codec;
    }

    public String getManagerUrl() {
        return managerUrl;
    }

    public ArrayList<String> getTurnsServers() {
        return turnsServers;
    }

    public void setTurnsServers(ArrayList<String> turnsServers) {
        this.turnsServers = turnsServers;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setManagerUrl(String managerUrl) {
        this.managerUrl = managerUrl;
    }
}
