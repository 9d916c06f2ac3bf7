package com.beldevel.tools;

import com.beldevel.peerclient.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the variants of an HLS master playlist.
 */
public class ParserM3U8 {

    private static final String STREAM_INF = "#EXT-X-STREAM-INF:";
    // Preceded by ':' or ',' so that AVERAGE-BANDWIDTH does not match.
    private static final Pattern BANDWIDTH = Pattern.compile("[:,]BANDWIDTH=(\\d+)");
    private static final Pattern CODECS = Pattern.compile("[:,]CODECS=\"([^\"]*)\"");

    private ArrayList<Stream> streams = new ArrayList<>();

    /**
     * Each #EXT-X-STREAM-INF line and the URI line after it make a Stream (bitrate = BANDWIDTH,
     * codec = CODECS, url as written); only valid streams are kept. Replaces the previous result.
     */
    public void startParsing(List<String> lines) {
        streams = new ArrayList<>();
        Stream.Builder builder = null;
        for (String raw : lines) {
            // Trimmed so that indented lines and CR line endings still match the tag.
            String line = raw.trim();
            if (line.startsWith(STREAM_INF)) {
                // A second STREAM-INF line before any URI line replaces the pending one.
                builder = Stream.Builder.streamBuilder()
                        .withBitrate(attribute(BANDWIDTH, line))
                        .withCodec(attribute(CODECS, line));
            } else if (builder != null && !line.isEmpty() && !line.startsWith("#")) {
                // The first non-blank, non-tag line after a STREAM-INF line is its URI; other tags
                // in between are skipped.
                Stream stream = builder.withURL(line).build();
                if (stream.isValid()) {
                    streams.add(stream);
                }
                // Reset so that a URI line without its own STREAM-INF line is ignored.
                builder = null;
            }
        }
    }

    private static String attribute(Pattern pattern, String line) {
        Matcher matcher = pattern.matcher(line);
        // A missing attribute is passed to the builder as null.
        return matcher.find() ? matcher.group(1) : null;
    }

    public ArrayList<Stream> getStreams() {
        return streams;
    }
}
